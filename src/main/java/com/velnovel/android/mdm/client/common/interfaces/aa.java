package com.velnovel.android.mdm.client.common.interfaces;

/**
 * The Wi-Fi alignment screen: a(true) meters Wi-Fi with the mobile plan, a(false) with the calendar.
 */
public interface aa
{
   void a(boolean mobile);
}
