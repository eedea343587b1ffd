/*
 * Feedback listener that only stores the launch parameters it was created with.
 */
package app.utils;

import feedback.FeedbackListener;

public final class FeedbackCallback implements FeedbackListener {
    public final FeedbackLaunchParams params;

    public FeedbackCallback(FeedbackLaunchParams params) {
        this.params = params;
    }

}
