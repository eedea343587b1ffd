package data.migration;

import app.data.UsageStore;

/**
 * Shared logic for different migrations
 */
public final class MigrationSteps {
    /**
     * Adds new columns to a table.
     *
     * @param store     the store to use to execute commands etc.
     * @param tableName the table that will receive th columns.
     * @param columns   the array of columns consisting of name, type and other qualifiers.
     */
    public static void addColumns(UsageStore store, String tableName, String[] columns) {
        // Each entry is appended verbatim after ADD COLUMN, one ALTER per column, because SQLite
        // adds a single column per statement. An empty array changes nothing.
        for (String col : columns) {
            store.execSql("ALTER TABLE " + tableName + " ADD COLUMN " + col);
        }
    }

    /**
     * Adds new app columns and copy respective data.
     */
    public static void addAppColumns(UsageStore store) {
        addColumns(store, "app", new String[]{
                "version_string VARCHAR", "installer_package VARCHAR", "market_type INTEGER"
        });
        // Each column takes its value from the app_version row with the highest id for that app.
        // Apps with no app_version rows get NULL in all three.
        store.execSql("UPDATE app SET version_string = (SELECT version_string FROM app_version WHERE app_version.app_id = app.id ORDER BY app_version.id DESC LIMIT 1), installer_package = (SELECT installer_package FROM app_version WHERE app_version.app_id = app.id ORDER BY app_version.id DESC LIMIT 1), market_type = (SELECT market_type FROM app_version WHERE app_version.app_id = app.id ORDER BY app_version.id DESC LIMIT 1)");
    }

    /**
     * Adds app_id columns to usage tables
     */
    public static void addUsageAppIds(UsageStore store) {
        // The columns must exist before the UPDATE statements below can fill them.
        MigrationSteps.addColumns(store, "usage", new String[]{"app_id INTEGER"});
        MigrationSteps.addColumns(store, "usage_stat", new String[]{"app_id INTEGER"});
        // Copy app IDs instead of app version IDs.
        store.execSql("UPDATE usage SET app_id =  (SELECT app_id FROM app_version WHERE id = usage.app_version_id)");
        // Rows whose app_version_id matches no app_version row get a NULL app_id.
        store.execSql("UPDATE usage_stat SET app_id =  (SELECT app_id FROM app_version WHERE id = usage_stat.app_version_id)");
    }

    /**
     * Recreates a table with new columns but the same data, keeping the old table's name.
     *
     * @param store the store to use to execute commands etc.
     */
    public static void recreateTable(UsageStore store, String newName, String createAlteredTable, String insertFromExisting, String oldName) {
        // Create new table with new/changed columns.
        store.execSql(createAlteredTable);
        // Insert data.
        store.execSql(insertFromExisting);

        // Drop old table.
        store.execSql("DROP TABLE ".concat(oldName));
        // Rename new table to the old table's name.
        store.execSql("ALTER TABLE " + newName + " RENAME TO " + oldName);
    }
}
