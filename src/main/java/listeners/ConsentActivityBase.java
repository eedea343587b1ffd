/*
 * Consent-screen base whose constructor registers ConsentInjector. When a Context becomes
 * available, inject() passes the activity to the generated component for injection.
 */
package listeners;

import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;

public abstract class ConsentActivityBase extends UsageViewBaseActivity {
    public ConsentActivityBase() {
        addOnContextAvailableListener(
                new ConsentInjector(this));
    }

    public boolean injectedConsent = false;

    @Override
    public final void inject() {
        // injectedConsent keeps the injection from running more than once for this instance.
        if (injectedConsent) {
            return;
        }
        injectedConsent = true;
        ConsentComponent component = ((ConsentComponent) generatedComponent());
        component.injectConsentActivity((ConsentActivity) this);
    }
}
