package com.velnovel.android.mdm.common;

/**
 * Start-up state of the older (gui) version of the app, shared by its screens.
 */
public class Startup
{
    /** Set by gui.activity.MainActivity before it starts the phone or tablet screen. */
    public static boolean isTablet;
}
