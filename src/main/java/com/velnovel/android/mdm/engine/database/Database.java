package com.velnovel.android.mdm.engine.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.engine.monitor.PlanManager;
import com.velnovel.android.mdm.engine.record.RecordEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The legacy engine's view of mbm.db, the database MbmContentProvider opens: its settings (the
 * context table, cached until reload()), the hourly usage rows, plans, events and app records.
 */
public class Database
{
    private static Database instance = null;

    private final Map<String, String> values = new HashMap<String, String>();

    private Database()
    {
        reload();
    }

    /** Null while there is no provider (its settings are read when the database is open). */
    public static synchronized Database getInstance()
    {
        if (MbmContentProvider.getInstance() == null)
        {
            return null;
        }
        if (instance == null)
        {
            instance = new Database();
        }
        return instance;
    }

    /** Whether the provider's database is open (MdmService closes it for a dump or an import). */
    public static boolean isOpen()
    {
        return db() != null;
    }

    static SQLiteDatabase db()
    {
        MbmContentProvider provider = MbmContentProvider.getInstance();
        return provider == null || !provider.isDatabaseOpen() ? null : provider.getDatabase();
    }

    /** Closes the provider's database (the device shuts down). */
    public void shutdown()
    {
        MbmContentProvider.getInstance().closeDatabase();
    }

    /** Reads the settings again, e.g. after an import replaced the file. */
    public synchronized void reload()
    {
        values.clear();
        SQLiteDatabase db = db();
        if (db == null)
        {
            return;
        }
        Cursor cursor = db.query("context", new String[] { "key", "value" }, null, null, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                values.put(cursor.getString(0), cursor.getString(1));
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /** After a restore: alerts of the restored plans are shown again for the usage they hold. */
    public void restoreOtherData()
    {
        ContentValues row = new ContentValues();
        row.put("reached", 0);
        db().update("thresholds", row, null, null);
    }

    public synchronized String getString(String key)
    {
        return values.get(key);
    }

    public synchronized void setString(String key, String value)
    {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        db().insertWithOnConflict("context", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        values.put(key, value);
    }

    /** 0 for a missing or non-numeric value. */
    public int getInt(String key)
    {
        try
        {
            return Integer.parseInt(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public void setInt(String key, int value)
    {
        setString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key)
    {
        return getInt(key) == 1 || "true".equalsIgnoreCase(getString(key));
    }

    public static boolean hasConfiguredPlan()
    {
        SQLiteDatabase db = db();
        return db != null && android.database.DatabaseUtils.queryNumEntries(db, "plan_mode", "configured = 1") > 0;
    }

    public static void addEvent(int categoryId, String value)
    {
        ContentValues row = new ContentValues();
        row.put("category_id", categoryId);
        row.put("owner_id", 1);
        row.put("tag_id", 0);
        row.put("interface_id", 0);
        row.put("value_1", value);
        row.put("value_2", "");
        row.put("time", System.currentTimeMillis());
        db().insert("events", null, row);
    }

    /** The reporter is turned off: the app records it has not sent, up to the given time, are dropped. */
    public static void resetReporter(BillingPeriod until)
    {
        db().delete("records", "end_time <= ?", new String[] { String.valueOf(until.getStartMillis()) });
    }

    public void saveActivityTrackFlush(int appCount, int operatorId, int netTypeId, String wifiPublic)
    {
        ContentValues row = new ContentValues();
        row.put("category_id", 8);
        row.put("owner_id", 1);
        row.put("tag_id", operatorId);
        row.put("interface_id", netTypeId);
        row.put("value_1", String.valueOf(appCount));
        row.put("value_2", wifiPublic == null ? "" : wifiPublic);
        row.put("time", System.currentTimeMillis());
        db().insert("events", null, row);
    }

    public static void addRecord(RecordEntry entry, PlanManager.PlanInfo plan)
    {
        ContentValues row = new ContentValues();
        row.put("package_name", entry.packageName);
        row.put("start_time", entry.startMillis);
        row.put("end_time", entry.endMillis);
        row.put("plan_id", entry.planId);
        row.put("network_type", plan != null ? plan.networkType : -1);
        db().insert("records", null, row);
    }

    /** Adds counted bytes to the row of the network type, hour and app (uid -1: the device). */
    public static void addUsage(int networkType, long hourStart, int uid, long rxBytes, long txBytes)
    {
        SQLiteDatabase db = db();
        if (db == null)
        {
            return;
        }
        db.execSQL("INSERT OR IGNORE INTO usage (network_type, start_time, uid) VALUES (?, ?, ?)",
                new Object[] { networkType, hourStart, uid });
        db.execSQL("UPDATE usage SET rx_bytes = rx_bytes + ?, tx_bytes = tx_bytes + ? WHERE network_type = ? AND start_time = ? AND uid = ?",
                new Object[] { rxBytes, txBytes, networkType, hourStart, uid });
    }

    /** Rows of one of the engine's tables (plan_mode, thresholds ...), null while the database is closed. */
    public static Cursor query(String table, String selection, String... selectionArgs)
    {
        SQLiteDatabase db = db();
        return db == null ? null : db.query(table, null, selection, selectionArgs, null, null, null);
    }

    public static void update(String table, ContentValues row, String selection, String... selectionArgs)
    {
        db().update(table, row, selection, selectionArgs);
    }

    /** The device's bytes of one network type in [start, end). */
    public static long getUsage(int networkType, long start, long end)
    {
        SQLiteDatabase db = db();
        if (db == null)
        {
            return 0;
        }
        Cursor cursor = db.rawQuery("SELECT SUM(rx_bytes + tx_bytes) FROM usage WHERE network_type = ? AND uid = -1 AND start_time >= ? AND start_time < ?",
                new String[] { String.valueOf(networkType), String.valueOf(start), String.valueOf(end) });
        try
        {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
        finally
        {
            cursor.close();
        }
    }
}
