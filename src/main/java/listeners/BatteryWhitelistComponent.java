package listeners;

import com.velnovel.android.mdm.client.common.activity.BatteryWhitelistActivity;

/**
 * Injects the fields of BatteryWhitelistActivity; implemented by the activity component.
 */
public interface BatteryWhitelistComponent {
    void injectBatteryWhitelistActivity(BatteryWhitelistActivity activity);
}
