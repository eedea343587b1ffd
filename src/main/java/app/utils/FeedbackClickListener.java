/*
 * Device-info provider for feedback that holds the launch parameters passed to its constructor and
 * nothing else.
 */
package app.utils;

import feedback.DeviceInfoProvider;

public final class FeedbackClickListener implements DeviceInfoProvider {
    public final FeedbackLaunchParams params;

    public FeedbackClickListener(FeedbackLaunchParams params) {
        this.params = params;
    }
}
