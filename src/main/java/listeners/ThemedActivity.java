package listeners;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;

/**
 * Hilt base of BaseActivity: injects BaseActivity's fields once the context is available. Screens
 * with their own component override inject().
 */
public abstract class ThemedActivity extends HiltComponentActivity {
    public boolean injectedBase = false;

    public ThemedActivity() {
        addOnContextAvailableListener(context -> inject());
    }

    /**
     * The flag keeps injection to one run per instance.
     */
    public void inject() {
        if (injectedBase) {
            return;
        }
        injectedBase = true;
        ((BaseComponent) generatedComponent()).injectBaseActivity((BaseActivity) this);
    }
}
