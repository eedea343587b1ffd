package com.velnovel.android.mdm.config;

/**
 * The legacy engine's log level (util.Logger): 0 logs from debug up, 3 errors only. The
 * TOGGLE_BUTTON "level_debug" setting switches it.
 */
public final class LogSettings
{
    public static int level = 3;

    private LogSettings()
    {
    }
}
