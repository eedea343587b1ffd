package app.utils;

import android.content.Context;
import android.content.Intent;

import app.hibernation2.DeviceUtils;

public final class UsageAccessUtil {
    public static boolean isUsageAccessSettingAvailable(Context context) {
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        // Needs both device support and an activity that can handle the usage-access settings
        // intent.
        return DeviceUtils.isSupported(context) && intent.resolveActivity(context.getPackageManager()) != null;
    }
}
