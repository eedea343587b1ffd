/*
 * Context-available callback that forwards to the owning SetPlanActivityBase's inject(). The
 * Context argument is unused.
 */
package listeners;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class SetPlanInjector implements OnContextAvailableListener {
    public final SetPlanActivityBase activity;

    public SetPlanInjector(SetPlanActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        activity.inject();
    }
}
