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

    /** The page of the plan settings screen to open (its ordinal is the "plan_page" extra). */
    public enum PlanPage
    {
        SETTINGS, ALARMS
    }
}
