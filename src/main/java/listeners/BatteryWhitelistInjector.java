package listeners;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Triggers injection once the activity's context is available; inject() ignores repeat calls.
 */
public final class BatteryWhitelistInjector implements OnContextAvailableListener {
    public final BatteryWhitelistActivityBase activity;

    public BatteryWhitelistInjector(BatteryWhitelistActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        activity.inject();
    }
}
