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
    /** One alert: its kind, amount in bytes (-1: none set), the text shown for it and whether it turns off mobile data. */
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

    /** The plan's thresholds in their slots (an unset one with bytes -1), or null when none can be read. */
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

    /**
     * Stores the list's slots in order, a null entry as an unset slot (value -1), so that load
     * gives each back in its slot. A slot whose amount is unchanged keeps its reached state.
     */
    public static void save(Context context, NetworkType type, List<NotifThreshold> thresholds, UsageColumns limitType)
    {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = thresholdsUri(type);
        List<long[]> rows = new ArrayList<long[]>();
        Cursor cursor = resolver.query(uri, new String[] { "_id", "value", "limit_type" }, null, null, "_id");
        while (cursor != null && cursor.moveToNext())
        {
            rows.add(new long[] { cursor.getLong(0), cursor.getLong(1), cursor.getLong(2) });
        }
        if (cursor != null)
        {
            cursor.close();
        }
        for (int i = 0; i < Math.max(rows.size(), thresholds.size()); i++)
        {
            String[] id = i < rows.size() ? new String[] { String.valueOf(rows.get(i)[0]) } : null;
            if (i >= thresholds.size())
            {
                resolver.delete(uri, "_id = ?", id);
                continue;
            }
            NotifThreshold threshold = thresholds.get(i);
            long value = threshold == null ? -1 : threshold.bytes;
            ContentValues values = new ContentValues();
            values.put("limit_type", limitType.ordinal());
            values.put("value", value);
            values.put("label", threshold == null ? null : threshold.label);
            values.put("enabled", threshold != null && threshold.enabled ? 1 : 0);
            if (id == null)
            {
                resolver.insert(uri, values);
                continue;
            }
            if (rows.get(i)[1] != value || rows.get(i)[2] != limitType.ordinal())
            {
                values.put("reached", 0);
            }
            resolver.update(uri, values, "_id = ?", id);
        }
    }
}
