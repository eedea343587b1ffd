package com.velnovel.android.mdm.client.common.interfaces;

/**
 * The Wi-Fi alignment screen: onAlignmentChosen(true) meters Wi-Fi with the mobile plan, onAlignmentChosen(false)
 * with the calendar.
 */
public interface WifiAlignmentListener
{
   void onAlignmentChosen(boolean mobile);
}
