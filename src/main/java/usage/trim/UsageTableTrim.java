package usage.trim;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.db.upgrade.PersistentStoreHelper;
import app.hibernation.Logger;


import com.velnovel.android.mdm.service.utils.TimeUtils;

import provider.ForecastUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Class responsible for handling trim operation on the usage table
 */
public final class UsageTableTrim {

    // Constants
    private static final String TAG = "UsageTableTrim";

        // Member variables
    /**
     * Flag which indicates, if trim operation is running
     */
    public static boolean trimRunning;

    /**
     * Flag which indicates, if the trim thread needs to be stopped
     */
    public static boolean trimCancelled;


    /**
     * This sums usage rows of category 0 with a positive plan_config_id in [trimStartTimestamp,
     * trimEndTimestamp) into usage_trim of the temp database. Grain 2 buckets by local day and
     * drops location_id. Any other grain groups rows that share a timestamp and keeps location_id.
     * Both write NULL wifi_network_id and radio_access_technology 0.
     */
    public static void collapseUsageAndInsertToTrimTable(final SQLiteDatabase usageDB, final SQLiteDatabase tempDatabase,
                                                         long trimStartTimestamp, long trimEndTimestamp, int collapseGrain) {
        Logger.debug(TAG, "--> collapseUsageAndInertToTrimTable()");

        Cursor c;
        // Granularity 2 collapses by day
        if (collapseGrain == 2) {

            // You have to select out 1 days worth of data based off the device time zone.
            // So we take midnight on date and then take device time zone offset into consideration.
            final long timezoneOffsetMillis = TimeUnit.SECONDS.toMillis(1L) * TimeUtils.getTimeZoneOffsetSeconds();

            // Adding the offset, dropping the remainder of a day and subtracting the offset again
            // rounds each timestamp down to local midnight. With an offset of 7200000 (two hours),
            // a row at 01:00 UTC on day D maps to 22:00 UTC on day D-1, which is midnight local
            // time on day D.
            c = usageDB.rawQuery(ForecastUtil.format("select sum(ingress_usage) as ingress_usage, sum(egress_usage) as egress_usage, "  +
                    " app_version_id, NULL as wifi_network_id, (timestamp + (%d)) / 86400000" +
                    " * 86400000 - (%d) as timestamp, usage_category, 0 as radio_access_technology," +
                    " plan_config_id, NULL as location_id, mobile_network_id, flags, time_zone_offset" +
                    " from usage where plan_config_id > 0 and usage_category = 0 and timestamp >= %d and timestamp < %d" +
                    " group by (timestamp + (%d)) / 86400000" +
                    " * 86400000 - (%d), app_version_id, flags, plan_config_id, mobile_network_id, usage_category",
                    timezoneOffsetMillis, timezoneOffsetMillis, trimStartTimestamp, trimEndTimestamp, timezoneOffsetMillis, timezoneOffsetMillis), null);
        }
        else {
            // Hourly collapse keeps the original timestamps and locations
            c = usageDB.rawQuery(ForecastUtil.format("select sum(ingress_usage) as ingress_usage, sum(egress_usage) as egress_usage, "  +
                    " app_version_id, NULL as wifi_network_id, timestamp, usage_category, 0 as radio_access_technology," +
                    " plan_config_id, location_id, mobile_network_id, flags, time_zone_offset" +
                    " from usage where plan_config_id > 0 and usage_category = 0 and timestamp >= %d and timestamp < %d" +
                    " group by location_id, timestamp, app_version_id, flags, plan_config_id, mobile_network_id, usage_category",
                    trimStartTimestamp, trimEndTimestamp), null);
        }

        // Insert the summary data into the trim table
        try {
            copyCursorRowsToTable(c, tempDatabase, "usage_trim");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Logger.debug(TAG, "<-- collapseUsageAndInertToTrimTable()");
    }


    public static void deleteUsageRowsBeforeTimestamp(final SQLiteDatabase db, long endTimestamp)
    {
        Logger.debug(TAG, "--> deleteDataUsageRowsBetweenTimestamps()");

        // always cleanup data usage rows prior to the inputted timestamp
        db.execSQL(ForecastUtil.format("delete from usage where timestamp >= %d and timestamp < %d",
                0L, endTimestamp));

        Logger.debug(TAG, "<-- deleteDataUsageRowsBetweenTimestamps()");
    }


    public static void deleteDataUsageRowsBetweenTimestamps(SQLiteDatabase db, long startTime, long timestamp) {
        Logger.debug(TAG, "--> deleteDataUsageRowsBetweenTimestamps()");

        // This filter must match the WHERE clause of both collapse queries, so only rows that were
        // summed into usage_trim are removed before the sums are reinserted.
        db.execSQL(ForecastUtil.format("delete from usage where plan_config_id > 0 and usage_category = 0 and timestamp >= %d and timestamp < %d",
                startTime, timestamp));

        Logger.debug(TAG, "<-- deleteDataUsageRowsBetweenTimestamps()");
    }




    public static void deleteTempDatabase(Context context) {
        Logger.debug(TAG, "--> deleteTempDatabase()");


        context.deleteDatabase("mdm_temp.db");


        Logger.debug(TAG, "<-- deleteTempDatabase()");
    }


    public static void deleteUsageStatRows(long timestamp, final SQLiteDatabase db) {
        Logger.debug(TAG, "--> deleteUsageStatRows()");

        // Only rows whose end_time lies strictly before the timestamp are removed.
        db.execSQL(ForecastUtil.format("delete from usage_stat where end_time < %d", timestamp));

        Logger.debug(TAG, "<-- deleteUsageStatRows()");
    }

    /**
     * Checks if trim operation has been cancelled
     *
     * @return
     *      {@code true}, if trim operation has been cancelled
     */
    public static synchronized boolean isTrimCancelled()
    {
        return trimCancelled;
    }

    /**
     * Internal utility method to copy column values from a query cursor into a specified table.
     *
     * @param cursor
     *      Cursor containing values that need to be copied
     * @param db
     *      Database to copy to
     * @param tableName
     *      Database table to copy to
     */
    public static void copyCursorRowsToTable(Cursor cursor, SQLiteDatabase db, String tableName)
    {
        // An empty cursor compiles no statement and inserts nothing.
        if (cursor != null && cursor.moveToFirst()) {
            SQLiteStatement sqLiteStatement =
                    db.compileStatement(ForecastUtil.format("insert into %s (ingress_usage, egress_usage, app_version_id, wifi_network_id, timestamp, usage_category, radio_access_technology, plan_config_id, location_id, mobile_network_id, flags, time_zone_offset) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", tableName));

            final int[] columnIndexes = new int[] {
                    cursor.getColumnIndex("ingress_usage"),
                    cursor.getColumnIndex("egress_usage"),
                    cursor.getColumnIndex("app_version_id"),
                    cursor.getColumnIndex("wifi_network_id"),
                    cursor.getColumnIndex("timestamp"),
                    cursor.getColumnIndex("usage_category"),
                    cursor.getColumnIndex("radio_access_technology"),
                    cursor.getColumnIndex("plan_config_id"),
                    cursor.getColumnIndex("location_id"),
                    cursor.getColumnIndex("mobile_network_id"),
                    cursor.getColumnIndex("flags"),
                    cursor.getColumnIndex("time_zone_offset")};

            // In performCollapse this runs inside the transaction already open on the usage
            // database, so the inserted rows commit together with the delete of the same chunk
            // when the outer transaction ends.
            db.beginTransaction();
            try {
                do {
                    sqLiteStatement.clearBindings();

                    for (int i = 0; i < columnIndexes.length; i++) {
                        int columnIndex = columnIndexes[i];

                        // Binding uses the cursor's column position plus one, not i plus one, so every
                        // select feeding this method must list its columns in the same order as the
                        // insert statement; all three selects in this class do.
                        if (cursor.isNull(columnIndex)) {
                            // Columns are indexed from 1 for binding in sqlite
                            sqLiteStatement.bindNull(columnIndex + 1);
                        } else {
                            // NOTE: Since all fields are indexed from 0 in cursor, and in sqlite, binds are
                            // 1 indexed, we use columnIndex + 1
                            sqLiteStatement.bindLong(columnIndex + 1, cursor.getLong(columnIndex));
                        }
                    }

                    sqLiteStatement.execute();
                } while(cursor.moveToNext());

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                sqLiteStatement.close();
            }
        }
    }


    public static void insertTrimRowsToUsageTable(SQLiteDatabase tempDatabase, SQLiteDatabase usageDB) {
        Logger.debug(TAG, "--> insertTrimRowsToUsageTable()");

        Cursor cursor = tempDatabase.rawQuery("select ingress_usage, egress_usage, app_version_id, wifi_network_id, timestamp, usage_category, radio_access_technology, plan_config_id, location_id, mobile_network_id, flags, time_zone_offset from usage_trim", null);
        try {
            copyCursorRowsToTable(cursor, usageDB, "usage");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.debug(TAG, "<-- insertTrimRowsToUsageTable()");
    }


    // Public methods
    /**
     * Performs trim operation on the usage table
     * <p/>
     * Trim Operations:
     * 1) Aggregate the rows of each chunk into TrimTable
     * 2) Deletes the aggregated rows from the usage table
     * 3) Copy rows from TrimTable to the usage table
     *
     * @param dbHelper
     *      Helper of the database to collapse
     * @param collapseGrain
     *      Collapse granularity, 2 collapses by day, any other value by hour
     * @param endTime
     *      Timestamp up to which rows are collapsed
     * @return
     *      {@code true}, if the collapse was performed
     */
    public static boolean performCollapse(PersistentStoreHelper dbHelper, final int collapseGrain, long endTime) {
        Logger.debug(TAG, "--> performCollapse(). Start time: " + new Date());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Context context = dbHelper.context;
        // This returns before the running flag is set and before any table is changed.
        if(db == null){
            return false;
        }

        // Get the start and end time that we are concerned about
        Logger.debug(TAG, "--> fetchLastTrimTimeStamp()");
        // Daily and hourly collapses keep separate progress, so one grain never advances the
        // other.
        String key = collapseGrain == 2 ?
                "next_daily_collapse_start_time" :
                "next_hourly_collapse_start_time";
        Logger.debug(TAG, "--> fetchContextValueAsLong()");
        long startTime = 0;
        Cursor contextCursor = null;
        try {
            contextCursor = db.rawQuery(ForecastUtil.format("select value from persistent_context where key like '%s' ", key), null);
            if (contextCursor != null && contextCursor.moveToFirst()) {
                startTime = contextCursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            startTime = 0;
        } finally {
            if (contextCursor != null) {
                contextCursor.close();
            }
            Logger.debug(TAG, "<-- fetchContextValueAsLong()");
        }

        // region if we have no info of our last collapse fall back to the first min
        if (startTime == 0 || startTime > System.currentTimeMillis()) {
            String minTimestampQuery = "select min(timestamp) from usage where usage.usage_category = 0";

            Cursor c = null;

            try {
                c = db.rawQuery(minTimestampQuery, null);
                if (c != null && c.moveToFirst()) {
                    startTime = c.getLong(0);
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }

                Logger.debug(TAG, "<-- fetchLastTrimTimeStamp()");
            }
        }
        // endregion

        if (startTime == 0 || endTime <= (startTime + TimeUnit.DAYS.toMillis(1)))
        {
            return false;
        }

        // The temp database is opened only once there is a range to collapse.
        TempDatabaseHelper tmpDBHelper = new TempDatabaseHelper(context);
        SQLiteDatabase tempDatabase = tmpDBHelper.getWritableDatabase();
        if(tempDatabase == null){
            return false;
        }

        long rangeMillis = endTime - startTime;

        long numberOfDays = 7; // size of the chunk

        TimeUnit timeUnit7Days = TimeUnit.DAYS;
        long days7InMillis = timeUnit7Days.toMillis(numberOfDays);


        try
        {
            setTrimRunning(true);

            long processedChunks = 0;
            // This is rounded down, so a partial last chunk can push the logged percentage past
            // 100. A 10-day range gives 1 total chunk, and 2 processed chunks then log 200%.
            long totalChunks = (long)(rangeMillis / days7InMillis);
            int percentage = 0;

            // drop table usage_trim if it exists
            // region drop usage trim table
            Logger.debug(TAG, "--> dropUsageTrimTable()");
            // Dropping and recreating the table discards trim rows left behind by an earlier
            // interrupted run.
            tempDatabase.execSQL("DROP TABLE IF EXISTS 'usage_trim';");
            Logger.debug(TAG, "<-- dropUsageTrimTable()");
            // endregion


            // create usage_trim table
            // region create usage trim table
            Logger.debug(TAG, "--> createUsageTrimTable()");

            String createTableQuery =
                    "CREATE TABLE usage_trim (app_version_id INTEGER, wifi_network_id INTEGER, timestamp BIGINT, usage_category INTEGER, radio_access_technology INTEGER, plan_config_id INTEGER, location_id INTEGER, mobile_network_id INTEGER, flags TINYINT, ingress_usage BIGINT, egress_usage BIGINT, id INTEGER PRIMARY KEY AUTOINCREMENT, time_zone_offset INTEGER);";
            tempDatabase.execSQL(createTableQuery);
            Logger.debug(TAG, "<-- createUsageTrimTable()");
            // endregion


            for (long currentStartTime = startTime; currentStartTime < endTime; /* Intentionally empty */ ) {
                // Collapse the rows of the current chunk into the trim table
                long currentEndTime = Math.min(currentStartTime + TimeUnit.DAYS.toMillis(numberOfDays), endTime);

                collapseUsageAndInsertToTrimTable(db, tempDatabase, currentStartTime, currentEndTime, collapseGrain);

                // The cancel flag is read after the chunk is collapsed but before the usage table
                // is changed. A cancel here leaves the chunk's usage rows untouched, and its trim
                // rows are thrown away with the temp database.
                boolean cancelled = false;
                // This reads under the class lock, the same monitor that the synchronized static
                // setters use.
                synchronized (UsageTableTrim.class) {
                    cancelled = trimCancelled;
                }

                // Proceed with replacing the already collapsed rows by the rows of the trim table
                if (!cancelled) {

                    // Transaction to:
                    // 1)   Delete the collapsed rows of the chunk
                    // 2)   Repopulate usage table with collapsed rows

                    db.beginTransaction();
                    try {
                        deleteDataUsageRowsBetweenTimestamps(db, currentStartTime, currentEndTime);
                        insertTrimRowsToUsageTable(tempDatabase, db);

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    // region Wipe the trim
                    Logger.debug(TAG, "--> wipeTrimTable()");
                    // The trim table must be empty before the next chunk, or this chunk's sums
                    // would be inserted into usage a second time.
                    tempDatabase.execSQL("delete from usage_trim");
                    Logger.debug(TAG, "<-- wipeTrimTable()");
                    // endregion

                    // Need to keep track of the last trim no matter what, the chunk's end time is where the next collapse starts
                    updateNextCollapseStartTimeStamp(db, currentEndTime, collapseGrain);

                    processedChunks++;

                    // Multiplying by 1000 keeps tenths of a percent. For example, 3 of 8 chunks
                    // gives 375, which is logged as 37.5%.
                    int newPercentage = (int)((processedChunks / (float)totalChunks) * 1000);
                    if (newPercentage > percentage)
                    {
                        percentage = (newPercentage);
                        Logger.debug(TAG, "performAsyncCollapsing. Percentage: " + (float)percentage / 10 + "%");
                    }

                    // A second check after the chunk is committed stops the run between chunks.
                    if (isTrimCancelled())
                        break;

                    //sleeps thread for 50 milliseconds after every chunk operation
                    Thread.sleep(50);

                    currentStartTime += timeUnit7Days.toMillis(numberOfDays);
                }
                else {
                    break;
                }
            }

            // region drop table usage_trim, after the trim operation is completed
            Logger.debug(TAG, "--> dropUsageTrimTable()");
            db.execSQL("DROP TABLE IF EXISTS 'usage_trim';");
            Logger.debug(TAG, "<-- dropUsageTrimTable()");
            // endregion
        }
        catch (Exception e)
        {
            Logger.error(TAG, Logger.format("Error [%s]", e.getMessage()));
            // The finally block still runs, so the temp database is removed and both flags are
            // reset on error too.
            return false;
        }
        finally
        {
            if ( tempDatabase.isOpen() ) {
                tempDatabase.close();
                tmpDBHelper.close();
            }

            deleteTempDatabase(context);

            dbHelper.clearCaches();

            // The cancel flag is cleared so the next run does not stop after its first chunk.
            setTrimCancelled(false);
            setTrimRunning(false);

            Logger.debug(TAG, "<-- performCollapse(). End time: " + new Date());
        }

        return true;
    }

    /**
     * Sets running status of trim operation
     *
     * @param running
     *      {@code true} if trim operation is currently running
     */
    public static synchronized void setTrimRunning(boolean running)
    {
        trimRunning = running;
    }

    /**
     * Sets cancelled status of trim operation
     *
     * @param cancelled
     *      {@code true} if trim operation has been cancelled
     */
    public static synchronized void setTrimCancelled(boolean cancelled)
    {
        trimCancelled = cancelled;
    }


    public static void updateNextCollapseStartTimeStamp(final SQLiteDatabase db, long collapseStartTimestamp, int collapseGrain) {
        Logger.debug(TAG, "--> updateNextCollapseStartTimeStamp()");

        String key = collapseGrain == 2 ?
                "next_daily_collapse_start_time" :
                "next_hourly_collapse_start_time";

        // The value is written as text and read back in performCollapse with getLong.
        db.execSQL(ForecastUtil.format("INSERT OR REPLACE INTO persistent_context(key,value) VALUES('%s', '%d')", key, collapseStartTimestamp));

        Logger.debug(TAG, "<-- updateNextCollapseStartTimeStamp()");
    }

}
