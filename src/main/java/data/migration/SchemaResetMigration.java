package data.migration;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DatabaseHelper;
import app.data.UsageStore;
import app.support.AppUtils;

/**
 * Recreates the database schema and migrates the data to that new schema.
 */
public final class SchemaResetMigration {

    /**
     * @param databaseHelper the database helper used to create the tables
     * @param store          the store to use to execute commands etc.
     */
    public static void migrate(DatabaseHelper databaseHelper, UsageStore store) {
        // Drop statements are collected first and run only after all three cursors are closed, so
        // sqlite_master is not changed while it is being read.
        List<String> bulkModifications = new ArrayList<>();
        // Drop existing tables.
        Cursor dropTables = store.rawQuery("SELECT 'DROP TABLE IF EXISTS ' || name || ';' FROM sqlite_master WHERE type = 'table' AND name NOT IN ('persistent_context', 'sqlite_sequence', 'android_metadata');", null);
        // An empty result queues nothing. persistent_context, sqlite_sequence and android_metadata
        // are excluded from the table drops, so stored key/value pairs and platform metadata
        // survive.
        if (dropTables.moveToFirst()) {
            do {
                String sqls = dropTables.getString(0);
                bulkModifications.add(sqls);
            } while (dropTables.moveToNext());
        }
        dropTables.close();
        // Drop existing views.
        Cursor dropViews = store.rawQuery("SELECT 'DROP VIEW IF EXISTS ' || name || ';' FROM sqlite_master WHERE type = 'view'", null);
        if (dropViews.moveToFirst()) {
            do {
                String sqls = dropViews.getString(0);
                bulkModifications.add(sqls);
            } while (dropViews.moveToNext());
        }
        dropViews.close();
        // Drop indexes.
        Cursor dropIndexes = store.rawQuery("SELECT 'DROP INDEX IF EXISTS ' || name || ';' FROM sqlite_master WHERE type = 'index' AND name NOT LIKE 'sqlite%'", null);
        // Names starting with sqlite are automatically created indexes, which SQLite does not
        // allow to be dropped directly.
        if (dropIndexes.moveToFirst()) {
            do {
                String sqls = dropIndexes.getString(0);
                bulkModifications.add(sqls);
            } while (dropIndexes.moveToNext());
        }
        dropIndexes.close();
        // Tables are dropped before views and indexes. Dropping a table also drops its indexes,
        // and IF EXISTS keeps the later DROP INDEX for those from failing.
        for (String sqls : bulkModifications) {
            store.execSql(sqls);
        }
        // Create tables.
        databaseHelper.createTables(store, false);
        // Recreate indexes.
        try {
            // One catch covers all three statements, so the first failure skips the remaining
            // index statements.
            store.execSql("CREATE INDEX `usage_index` ON `usage` (`usage_category`, `timestamp` )");
            store.execSql("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_id` )");
            store.execSql("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");
        } catch (Exception e) {
            e.getMessage();
        }
        // Recreate views.
        try {
            store.execSql("CREATE VIEW IF NOT EXISTS vw_aie AS SELECT aie.id AS aie_id, aie.event_type, aie.timestamp, aie.app_id as app_id, a.installer_package, a.market_type, a.version_string, a.is_launcher, a.package_name, a.uid FROM app_installation_event aie LEFT JOIN app a ON aie.app_id = a.id ORDER BY aie.timestamp desc, aie.id desc, a.package_name asc");
        } catch (Exception e) {
            e.getMessage();
        }

        // Remove values that are no longer used.
        store.execSql("DELETE FROM persistent_context WHERE key IN ('" +
                AppUtils.joinOrNull(
                        Arrays.asList(
                                "next_usage_stats_query_for_events_begin_time",
                                "next_usage_stats_query_for_stats_begin_time"
                        ), "','"
                ) +
                "');");

        // Copies only the key and value columns. Any other columns and indexes on the old table
        // are gone after the drop; the rename keeps the table name other queries use, and the key
        // index is then created again.
        store.execSql("CREATE TABLE persistent_context_temp (key VARCHAR, value VARCHAR)");
        store.execSql("INSERT INTO persistent_context_temp (key, value) SELECT key, value FROM persistent_context");
        store.execSql("DROP TABLE persistent_context");
        store.execSql("ALTER TABLE persistent_context_temp RENAME TO persistent_context");
        store.execSql("CREATE INDEX IF NOT EXISTS `persistent_context_key_index` ON `persistent_context` ( `key` )");
    }
}
