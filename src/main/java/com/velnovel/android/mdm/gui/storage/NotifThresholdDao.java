package com.velnovel.android.mdm.gui.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.types.UsageColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * The usage alert thresholds of a plan, kept by the legacy engine's provider under
 * plan_mode/#/thresholds (plan ids 1 home, 3 roaming, 5 Wi-Fi).
 */
public class NotifThresholdDao
{
    /** One alert: its kind, amount in bytes, the text shown for it and whether it is on. */
    public static class NotifThreshold
    {
        public UsageColumns limitType;
        public long bytes;
        public String label;
        public boolean enabled;
    }

    private static final String[] COLUMNS = { "limit_type", "value", "label", "enabled" };

    private static Uri thresholdsUri(NetworkType type)
    {
        return Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/" + (type.ordinal() * 2 + 1) + "/thresholds");
    }

    /** The plan's thresholds in the order they were saved, or null when none can be read. */
    public static List<NotifThreshold> load(ContentResolver resolver, NetworkType type)
    {
        Cursor cursor = resolver.query(thresholdsUri(type), COLUMNS, null, null, "_id");
        if (cursor == null)
        {
            return null;
        }
        List<NotifThreshold> thresholds = new ArrayList<NotifThreshold>();
        try
        {
            while (cursor.moveToNext())
            {
                NotifThreshold threshold = new NotifThreshold();
                threshold.limitType = UsageColumns.values()[cursor.getInt(0)];
                threshold.bytes = cursor.getLong(1);
                threshold.label = cursor.getString(2);
                threshold.enabled = cursor.getInt(3) != 0;
                thresholds.add(threshold);
            }
        }
        finally
        {
            cursor.close();
        }
        return thresholds;
    }

    /** Replaces the plan's thresholds with the set ones of the list (null entries are unset slots). */
    public static void save(Context context, NetworkType type, List<NotifThreshold> thresholds, UsageColumns limitType)
    {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = thresholdsUri(type);
        resolver.delete(uri, null, null);
        for (NotifThreshold threshold : thresholds)
        {
            if (threshold == null)
            {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("limit_type", limitType.ordinal());
            values.put("value", threshold.bytes);
            values.put("label", threshold.label);
            values.put("enabled", threshold.enabled ? 1 : 0);
            resolver.insert(uri, values);
        }
    }
}
