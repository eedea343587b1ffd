package com.velnovel.android.mdm.util;

/**
 * Network types and shared drawing values of the older (gui) version of the app.
 */
public class NetworkTypes
{
    /** Corner radii (outer, 8 values) of the rounded bars. */
    public static final float[] cornerRadii = { 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f };

    /** The network a plan counts: home mobile, roaming, or Wi-Fi (its ordinal is the "area" extra). */
    public enum NetworkType
    {
        HOME, ROAMING, WIFI
    }

    /** Number of network types (the bar chart stacks one bar part per type). */
    public static final int networkTypeCount = NetworkType.values().length;

    /** The same count and the home / roaming indexes, as the legacy engine reads them. */
    public static final int COUNT = networkTypeCount;
    public static final int HOME = NetworkType.HOME.ordinal();
    public static final int ROAMING = NetworkType.ROAMING.ordinal();

    /** The period a usage chart shows: calendar month, week, day, hour, or the mobile / roaming plan's period. */
    public enum Granularity
    {
        MONTH, WEEK, DAY, HOUR, MOBILE, ROAMING
    }

    /** How the Wi-Fi usage period runs: by calendar month or from the billing day. */
    public enum Period
    {
        CALENDAR, BILLING_DAY
    }

    /** The page of the plan settings screen to open (its ordinal is the "plan_page" extra). */
    public enum PlanPage
    {
        SETTINGS, ALARMS
    }

    /** What an operator plan lookup fills in. */
    public enum UpdateMode
    {
        ADD_USED_ONLY
    }
}
