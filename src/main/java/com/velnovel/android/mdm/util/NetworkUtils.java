package com.velnovel.android.mdm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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

    /** Whether mobile data is switched on. */
    public static boolean isDataEnabled(Context context)
    {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.isDataEnabled();
    }

    /** Whether the active network is Wi-Fi. */
    public static boolean isWifiConnected(Context context)
    {
        return checkMobileConnection(context) == -1;
    }

    /** Whether the active network is mobile. */
    public static boolean isMobileNetwork(Context context)
    {
        return checkMobileConnection(context) == 0;
    }

    /** Whether there is an active network. */
    public static boolean isNetworkAvailable(Context context)
    {
        return checkMobileConnection(context) != -2;
    }

    /**
     * Whether the app can reach the operator over mobile data: 0 when the active network is
     * mobile, -1 when it is Wi-Fi, -2 when there is no connection.
     */
    public static int checkMobileConnection(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
        if (capabilities == null)
        {
            return -2;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        {
            return -1;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 0 : -2;
    }
}
