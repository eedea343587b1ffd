package com.velnovel.android.mdm.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * The range of the legacy engine's stored usage: where its first hourly row lies.
 */
public class DateRangeRepository
{
    private static final Uri USAGE_URI = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage");

    /** Start of the first stored usage of the area (all areas for null), or null when there is none. */
    public static BillingPeriod getEarliest(ContentResolver resolver, NetworkType area)
    {
        Cursor cursor = area == null
                ? resolver.query(USAGE_URI, new String[] { "MIN(start_time)" }, null, null, null)
                : resolver.query(USAGE_URI, new String[] { "MIN(start_time)" }, "network_type = ?",
                        new String[] { String.valueOf(area.ordinal()) }, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            return cursor.moveToFirst() && !cursor.isNull(0) ? new BillingPeriod(cursor.getLong(0)) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /** The first period with stored usage: its start, or now when nothing is stored. */
    public static BillingPeriod getFirstPeriod(ContentResolver resolver, NetworkType area)
    {
        BillingPeriod earliest = getEarliest(resolver, area);
        return earliest != null ? earliest : new BillingPeriod();
    }
}
