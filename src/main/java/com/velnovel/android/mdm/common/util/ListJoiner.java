package com.velnovel.android.mdm.common.util;

import java.util.List;

/**
 * Joins a list's items into one string, and compares two values, either of which may be null.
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

    public static String join(List<String> items, String separator)
    {
        return String.join(separator, items);
    }
}
