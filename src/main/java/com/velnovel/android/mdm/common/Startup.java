package com.velnovel.android.mdm.common;

/**
 * Start-up state of the older (gui) version of the app, shared by its screens.
 */
public class Startup
{
    /** Set by gui.activity.MainActivity before it starts the phone or tablet screen. */
    public static boolean isTablet;

    /** Set once the tablet screen found the gui's setup done (DataFormatter.hasSetup). */
    public static boolean started;

    /** Whether the settings screens keep the orientation while a dialog is up. */
    public static boolean lockOrientation;

    /** The platform's release as major.minor (e.g. 14.0); the tablet toolbar picks its navigation by it. */
    public static double Version = parseRelease(android.os.Build.VERSION.RELEASE);

    private static double parseRelease(String release)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)(\\.\\d+)?").matcher(release == null ? "" : release);
        return m.find() ? Double.parseDouble(m.group(1) + (m.group(2) != null ? m.group(2) : "")) : 0;
    }

    /** Whether the charts draw their bars with images (else with gradients). */
    public static boolean useDrawables;
}
