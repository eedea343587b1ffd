/*
 * Plan-setup base activity whose constructor registers SetPlanInjector. When a Context becomes
 * available, inject() passes the activity to the generated component for injection.
 */
package listeners;

import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;

public abstract class SetPlanActivityBase extends UsageViewBaseActivity {
    public SetPlanActivityBase() {
        addOnContextAvailableListener(
                new SetPlanInjector(this));
    }

    public boolean injectedSetPlan = false;

    @Override
    public final void inject() {
        // injectedSetPlan keeps the injection from running more than once for this instance.
        if (injectedSetPlan) {
            return;
        }
        injectedSetPlan = true;
        SetPlanComponent component = ((SetPlanComponent) generatedComponent());
        component.injectSetPlanActivity((SetPlanActivity) this);
    }
}
