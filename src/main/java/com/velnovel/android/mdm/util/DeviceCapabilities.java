package com.velnovel.android.mdm.util;

import android.os.Build;

/**
 * What the device's platform offers the older (gui) version of the app.
 */
public class DeviceCapabilities
{
    /** The platform has its own mobile data limit (Android 4.0 on), which the Limitation screen explains. */
    public static boolean supportsLimits()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** The home shows its first-use tips (dialog 69) on every platform the app runs on. */
    public static boolean supportsTips()
    {
        return true;
    }
}
