package com.velnovel.android.mdm.common.util;

/**
 * Comparison of two values, either of which may be null.
 */
public final class ListJoiner
{
    private ListJoiner()
    {
    }

    public static boolean areEqual(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
