/*
 * Base activity whose constructor registers UsageViewInjector. When a Context becomes available,
 * inject() passes the activity to the generated component for injection.
 */
package listeners;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;

public abstract class UsageViewActivityBase extends BaseActivity {
    public UsageViewActivityBase() {
        addOnContextAvailableListener(
                new UsageViewInjector(this));
    }

    public boolean injected = false;

    /**
     * Unlike the other bases, this method is not final, so subclasses may override it. The flag
     * limits this version to one run per instance.
     */
    @Override
    public void inject() {
        if (injected) {
            return;
        }
        injected = true;
        UsageViewComponent component = ((UsageViewComponent) generatedComponent());
        component.injectUsageViewBaseActivity((UsageViewBaseActivity) this);
    }
}
