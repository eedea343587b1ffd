/*
 * Injects dependencies into a feedback activity the first time its context becomes available. The
 * listener keeps the activity, checks and sets its injected flag, then casts the activity's
 * generated component to FeedbackComponent and asks it to inject the activity as a
 * FeedbackActivity.
 */
package feedback;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.lorsatia.appsupport.feedback.FeedbackActivity;
import com.lorsatia.appsupport.feedback.Hilt_FeedbackActivity;

public final class FeedbackActivityInjector implements OnContextAvailableListener {
    public final Hilt_FeedbackActivity activity;

    @Override
    public final void onContextAvailable(Context context) {
        Hilt_FeedbackActivity activity = this.activity;
        // Inject only once per activity instance
        if (!activity.injected) {
            // The flag is set before injecting, so a repeated callback for the same activity does
            // nothing.
            activity.injected = true;
            FeedbackComponent component = (FeedbackComponent) activity.generatedComponent();
            FeedbackActivity feedbackActivity = (FeedbackActivity) activity;
            component.injectFeedbackActivity(feedbackActivity);
        }
    }

    public FeedbackActivityInjector(Hilt_FeedbackActivity activity) {
        this.activity = activity;
    }
}
