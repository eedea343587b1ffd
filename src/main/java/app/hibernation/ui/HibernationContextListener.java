/*
 * Connects the activity's context-available callback to dependency injection. It holds the
 * Hilt-generated activity base. When the callback fires, it casts that activity's generated
 * component to HibernationInjector and injects the activity.
 */
package app.hibernation.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity;
import com.velnovel.android.mdm.client.common.activity.hibernation.Hilt_HibernationActivity;

public final class HibernationContextListener implements OnContextAvailableListener {
    public final Hilt_HibernationActivity activity;

    public HibernationContextListener(Hilt_HibernationActivity activity) {
        this.activity = activity;
    }

    // Injects the activity once, when its context becomes available.
    @Override
    public final void onContextAvailable(Context context) {
        Hilt_HibernationActivity activity = this.activity;
        // The flag is set before inject runs. A later callback on the same activity therefore
        // skips injection, and the flag stays true even if inject throws.
        if (!activity.injected) {
            activity.injected = true;
            ((HibernationInjector) activity.generatedComponent()).inject((HibernationActivity) activity);
        }
    }
}
