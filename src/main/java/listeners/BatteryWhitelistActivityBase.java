/*
 * Base activity whose constructor registers a context-available listener. Once a Context exists,
 * inject() runs and passes the activity to the generated Hilt component for member injection.
 */
package listeners;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.BatteryWhitelistActivity;

public abstract class BatteryWhitelistActivityBase extends BaseActivity {
    public BatteryWhitelistActivityBase() {
        addOnContextAvailableListener(
                new BatteryWhitelistInjector(this));
    }

    public boolean injected = false;

    @Override
    public final void inject() {
        // The flag limits injection to one run per instance, even if inject() is called again.
        if (injected) {
            return;
        }
        injected = true;
        BatteryWhitelistComponent component = ((BatteryWhitelistComponent) generatedComponent());
        component.injectBatteryWhitelistActivity((BatteryWhitelistActivity) this);
    }
}
