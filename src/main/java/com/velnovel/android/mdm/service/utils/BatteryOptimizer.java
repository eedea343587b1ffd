/*
 * Reports whether this app is exempt from Android battery optimization and chooses which screen
 * should ask the user for that exemption. Both state methods return NONE below API 26 or when the
 * app is already exempt. Otherwise they return WHITELIST, refined to POWERSAVE when power-save
 * mode is on, or, in the detailed variant, to WHITELIST_SS on Samsung devices at API 28 or higher.
 * getWhitelistActivity maps the detailed state to one of two activity classes, while
 * requestIgnoreBatteryOptimizations opens the system exemption request directly.
 */
package com.velnovel.android.mdm.service.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.velnovel.android.mdm.client.common.activity.BatterySamsungWhitelistActivity;
import com.velnovel.android.mdm.client.common.activity.BatteryWhitelistActivity;

public final class BatteryOptimizer {

    /**
     * Status codes returned as plain ints by the two state methods, so callers must compare raw
     * values 0 to 3.
     */
    private static final int NONE          = 0;
    private static final int WHITELIST     = 1;
    private static final int POWERSAVE     = 2;
    private static final int WHITELIST_SS  = 3;

    // region Public Members
    public static int getWhitelistState(Context context) {
        int status = NONE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only a non-exempt app gets a nonzero code, so an exempt app stays NONE even while
            // power-save mode is on.
            if(!isIgnoringBatteryOptimizations(context)) {
                status = WHITELIST;
                if(isPowerSaveEnabled(context)) {
                    status = POWERSAVE;
                }
            }
        }
        return status;
    }

    public static int getWhitelistStateDetailed(Context context) {
        int status = NONE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!isIgnoringBatteryOptimizations(context)) {
                status = WHITELIST;
                // On Samsung devices at API 28 or higher the Samsung code replaces the power-save
                // check, so POWERSAVE never comes back there; brand or manufacturer may match,
                // ignoring case.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && (Build.BRAND.equalsIgnoreCase("Samsung") || Build.MANUFACTURER.equalsIgnoreCase("Samsung"))) {
                    status = WHITELIST_SS;
                } else {
                    if(isPowerSaveEnabled(context)) {
                        status = POWERSAVE;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Returns null only when Class.forName throws; NONE, WHITELIST and POWERSAVE all map to the
     * generic activity.
     */
    public static Class getWhitelistActivity(Context context) {
        Class activity = null;
        try {
            int state = getWhitelistStateDetailed(context);
            if(WHITELIST_SS == state)
            {
                activity = Class.forName(BatterySamsungWhitelistActivity.class.getName());
            }
            else
            {
                activity = Class.forName(BatteryWhitelistActivity.class.getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return activity;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        // A null PowerManager yields false, which the state methods read as not exempt.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }

    public static boolean isPowerSaveEnabled(Context context) {
        boolean isPowerSaveEnabled = false;
        // A null PowerManager yields false, so power-save mode counts as off.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isPowerSaveEnabled = powerManager.isPowerSaveMode();
        }
        return isPowerSaveEnabled;
    }

    public static void requestIgnoreBatteryOptimizations(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The settings action reads the target app from a URI of the form package: followed by
        // this app's package name.
        intent.setData(Uri.parse(String.format("package:%s", packageName)));
        context.startActivity(intent);
    }

    // endregion
}
