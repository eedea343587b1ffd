package survey;

/**
 * The screen that shows the survey questions. Question pages report through it whether their
 * question has an answer.
 */
public interface SurveyHost {
    /** Called with true once the page's question has an answer, and false while it has none. */
    void setNextEnabled(boolean enabled);

    /** Called when a page shows with no answer chosen yet: the skip link replaces Next. */
    void showSkipLink();
}
