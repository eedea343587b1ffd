package com.velnovel.android.mdm.gui.phone.helper;

import android.app.Activity;

/**
 * Start-up state of the phone home: ready once its activity is created. A start that shows the
 * welcome overlay is not ready before that.
 */
public class StartupHelper
{
    private static volatile boolean ready;

    public static void showWelcome()
    {
        ready = false;
    }

    public static void onActivityCreated(Activity activity)
    {
        ready = true;
    }

    public static boolean isReady()
    {
        return ready;
    }
}
