package feedback;

import com.lorsatia.appsupport.feedback.FeedbackActivity;

/**
 * Injects the fields of FeedbackActivity; implemented by the activity component.
 */
public interface FeedbackComponent {
    void injectFeedbackActivity(FeedbackActivity activity);
}
