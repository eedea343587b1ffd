/*
 * Launcher base activity whose constructor registers LauncherInjector. When a Context becomes
 * available, inject() passes the activity to the generated component for injection.
 */
package listeners;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;

public abstract class LauncherActivityBase extends BaseActivity {
    public LauncherActivityBase() {
        addOnContextAvailableListener(
                new LauncherInjector(this));
    }

    public boolean injected = false;

    @Override
    public final void inject() {
        // The injected flag limits injection to a single run per instance.
        if (injected) {
            return;
        }
        injected = true;
        LauncherComponent component = ((LauncherComponent) generatedComponent());
        component.injectLauncherActivity((LauncherActivity) this);
    }
}
