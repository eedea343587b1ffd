/*
 * Checks whether the usage access settings screen can be offered on this device, and whether this
 * app still needs that access.
 */
package app.utils;

import android.content.Context;
import android.content.Intent;

import com.velnovel.android.mdm.service.utils.DeviceUtils;

public final class UsageAccessUtil {
    public static boolean isUsageAccessSettingAvailable(Context context) {
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        // The && skips resolving the intent when the device is not supported.
        return DeviceUtils.isSupported(context) && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** True while usage access is not granted to this app. */
    public static boolean needsPermission(Context context) {
        return !DeviceUtils.hasUsageAccess(context);
    }
}
