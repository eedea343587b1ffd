package listeners;

import com.velnovel.android.mdm.client.common.activity.BatterySamsungWhitelistActivity;

/**
 * Hilt base of BatterySamsungWhitelistActivity: injects the activity once its context is available.
 */
public abstract class BaseDialogActivity extends HiltComponentActivity {
    public BaseDialogActivity() {
        addOnContextAvailableListener(context -> inject());
    }

    /**
     * Injects once; the cast fails unless the activity is a BatterySamsungWhitelistActivity.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((BatterySamsungWhitelistComponent) generatedComponent())
                    .injectBatterySamsungWhitelistActivity((BatterySamsungWhitelistActivity) this);
        }
    }
}
