package com.velnovel.android.mdm.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class NetworkUtil
{
   private NetworkUtil()
   {
   }

   /** True when the device has a network connection that carries data. */
   public static boolean isConnected(Context context)
   {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
      return info != null && info.isConnected();
   }
}
