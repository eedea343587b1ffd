package com.velnovel.android.mdm.engine.record;

/**
 * The bytes TrafficCounter counted in its last update, by network type (NetworkType ordinal), for
 * ActivityTracker to give to the app in the foreground.
 */
public class UsageRecord
{
    public final long[] rxBytes = new long[3];
    public final long[] txBytes = new long[3];
    public long hourStart;

    public void clear()
    {
        for (int i = 0; i < rxBytes.length; i++)
        {
            rxBytes[i] = 0;
            txBytes[i] = 0;
        }
    }

    public boolean isEmpty()
    {
        for (int i = 0; i < rxBytes.length; i++)
        {
            if (rxBytes[i] != 0 || txBytes[i] != 0)
            {
                return false;
            }
        }
        return true;
    }
}
