package com.velnovel.android.mdm.config;

/**
 * The version that backup dumps and imports carry (extra "version" of REQUEST_BACKUP and
 * REQUEST_IMPORT); MdmService refuses a request of another version.
 */
public final class VersionInfo
{
    public static final String VERSION = "1.0";

    /** The same version, as the gui's backup screen reads it. */
    public static final String version = VERSION;

    private VersionInfo()
    {
    }
}
