/*
 * Feedback configuration subclass whose only added state is the launch parameters.
 */
package app.utils;

import feedback.FeedbackConfigBase;

public final class FeedbackTask extends FeedbackConfigBase {
    public final FeedbackLaunchParams params;

    public FeedbackTask(FeedbackLaunchParams params) {
        this.params = params;
    }
}
