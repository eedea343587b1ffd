package feedback;

/**
 * Told about the feedback flow; FeedbackConfig.feedbackCallback holds one
 * (app.utils.FeedbackCallback).
 */
public interface FeedbackListener {
}
