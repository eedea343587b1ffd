package listeners;

import com.velnovel.android.mdm.client.common.activity.BatterySamsungWhitelistActivity;

/**
 * Injects the fields of BatterySamsungWhitelistActivity; implemented by the activity component.
 */
public interface BatterySamsungWhitelistComponent {
    void injectBatterySamsungWhitelistActivity(BatterySamsungWhitelistActivity activity);
}
