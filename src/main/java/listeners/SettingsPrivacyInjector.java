/*
 * Context-available callback that injects a HiltAppCompatActivity through its settings-privacy
 * component. It uses the activity's injected flag so the injection happens at most once.
 */
package listeners;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity;

public final class SettingsPrivacyInjector implements OnContextAvailableListener {
    public final HiltAppCompatActivity activity;

    public SettingsPrivacyInjector(HiltAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        HiltAppCompatActivity activity = this.activity;
        // The flag is read and set on the activity, not on this listener. The cast below requires
        // the activity to be a SettingsPrivacyActivity.
        if (!activity.injected) {
            activity.injected = true;
            ((SettingsPrivacyComponent) activity.generatedComponent()).injectSettingsPrivacyActivity((SettingsPrivacyActivity) activity);
        }
    }
}
