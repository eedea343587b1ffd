package com.velnovel.android.mdm.util;

/**
 * Network types and shared drawing values of the older (gui) version of the app.
 */
public class NetworkTypes
{
    /** Corner radii (outer, 8 values) of the rounded bars. */
    public static final float[] cornerRadii = { 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f };
}
