package com.velnovel.android.mdm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.velnovel.android.mdm.service.utils.DeviceUtils;

/**
 * Network state checks of the older (gui) version of the app.
 */
public class NetworkUtils
{
    /** Whether the active network is roaming. */
    public static boolean isRoaming(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return DeviceUtils.isRoamingNetwork(connMgr, connMgr.getActiveNetwork());
    }

    /** Turns mobile data on or off where the platform lets the app do so. */
    public static void setDataEnabled(Context context, boolean enabled)
    {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            telephony.setDataEnabled(enabled);
        }
        catch (SecurityException e)
        {
            // Only system apps may change the mobile data setting
        }
    }
}
