package com.velnovel.android.mdm.config;

/**
 * Build switches of the older (gui) version.
 */
public final class BuildFlags
{
    /** Whether the settings screen opened from an alarm (dialog 78) is told to show its choice page (the plan overview, which opens the alarms page). */
    public static final boolean settingsChoiceEnabled = true;

    private BuildFlags()
    {
    }
}
