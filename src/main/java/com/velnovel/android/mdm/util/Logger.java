package com.velnovel.android.mdm.util;

import android.util.Log;

import com.velnovel.android.mdm.config.LogSettings;

/**
 * The legacy engine's log, filtered by LogSettings.level (0 debug and up ... 3 errors only).
 */
public final class Logger
{
    private Logger()
    {
    }

    public static void verbose(String tag, String message)
    {
        if (LogSettings.level <= 0)
        {
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message)
    {
        if (LogSettings.level <= 0)
        {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if (LogSettings.level <= 1)
        {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message)
    {
        if (LogSettings.level <= 2)
        {
            Log.w(tag, message);
        }
    }
}
