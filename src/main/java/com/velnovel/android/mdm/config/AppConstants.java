package com.velnovel.android.mdm.config;

/**
 * Constants of the legacy engine (MdmService).
 */
public final class AppConstants
{
    /** The id of MdmService's foreground notification. */
    public static final int NOTIFICATION_ID = 1001;

    private AppConstants()
    {
    }
}
