package listeners;

import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity;

/**
 * Injects the fields of SettingsPrivacyActivity; implemented by the activity component.
 */
public interface SettingsPrivacyComponent {
    void injectSettingsPrivacyActivity(SettingsPrivacyActivity activity);
}
