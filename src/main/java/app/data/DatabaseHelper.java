/*
 * Opens and versions the SQLite file tb.db, lazily builds one TableMapper per stored entity class,
 * and uses those mappers to create the schema. The first open runs onCreate, which creates the
 * tables, then the indexes and the vw_aie view. A higher version passed to the constructor runs
 * onUpgrade, which hands this helper and the store to DatabaseMigrations. openWritableDatabase and
 * openReadableDatabase wrap the helper's SQLiteDatabase in a UsageStore for callers such as
 * AppDataStore. The mapper fields are public and shared, so callers may set them directly, as
 * happens for reporterCheckInDao, which has no getter.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import database2.DatabaseMigrations;
import reporting.db.AppDaysRunning;
import reporting.db.AppEntity;
import reporting.db.AppInstallationEvent;
import reporting.db.PersistentContext;
import reporting.db.Report;
import reporting.db.ReporterCheckIn;
import reporting.db.ReportingServer;
import reporting.db.RuntimeRecord;
import reporting.db.SimRecord;
import reporting.db.Usage;
import app.database.TableMapper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each mapper stays null until its getter first runs and is reused after that.
     */
    public TableMapper appDao;
    public TableMapper usageDao;
    public TableMapper persistentContextDao;
    public TableMapper simDao;
    public TableMapper reporterCheckInDao;
    public TableMapper appInstallationEventDao;
    public TableMapper usageStatDao;
    public TableMapper reportingServerDao;
    public TableMapper reporterEventDao;
    public TableMapper reportDao;
    /**
     * Holds the same name that was passed to the superclass constructor.
     */
    public final String databaseName;

    /**
     * version is the schema version; opening a file stored with a lower version runs onUpgrade.
     */
    public DatabaseHelper(int version, Context context) {
        super(context, "tb.db", null, version);
        // Write-ahead logging lets reads proceed while a write is in progress.
        setWriteAheadLoggingEnabled(true);
        this.appDao = null;
        this.usageDao = null;
        this.persistentContextDao = null;
        this.simDao = null;
        this.reporterCheckInDao = null;
        this.appInstallationEventDao = null;
        this.usageStatDao = null;
        this.reportingServerDao = null;
        this.reporterEventDao = null;
        this.reportDao = null;
        this.databaseName = "tb.db";
    }

    /**
     * Builds <dataDir>/databases/<database> from the package's data directory without opening the
     * file, so tb.db gives <dataDir>/databases/tb.db. Returns null when the package lookup throws.
     */
    public static File getDatabaseFile(Context context, String database) {
        String packageName;
        File file;
        PackageInfo packInfo;
        packageName = context.getPackageName();
        file = null;
        try{
            packInfo = context.getPackageManager().getPackageInfo(packageName, 0x0);
            file = new File(String.format("%s/databases/%s", packInfo.applicationInfo.dataDir, database));
        } catch(Exception ex) {

        }

        return file;
    }

    // Retries until the database is no longer locked.
    public final UsageStore openWritableDatabase() {
        SQLiteDatabase sqliteDataBase;

        while (true) {
            try {
                // The first successful open may run onCreate or onUpgrade before returning. Each
                // retry calls again with no pause, and any error other than a lock propagates to
                // the caller.
                sqliteDataBase = getWritableDatabase();
                return new UsageStore(sqliteDataBase);
            } catch (SQLiteDatabaseLockedException localSQLiteDatabaseLockedException) {
                localSQLiteDatabaseLockedException.getMessage();
            }
        }
    }

    /**
     * All statements share one try, so a failure skips every later table and is rethrown.
     * persistent_context is created only when withPersistentContext is true.
     */
    public final void createTables(UsageStore usageStore, boolean withPersistentContext) {
        try {
            // Tables are created in this fixed order, sim first and report last, with
            // persistent_context after them.
            usageStore.execSql(this.getSimDao().buildCreateTableSql());
            usageStore.execSql(this.getAppDao().buildCreateTableSql());
            usageStore.execSql(this.getUsageDao().buildCreateTableSql());

            // No getter exists for this mapper, so it is created inline.
            if (this.reporterCheckInDao == null){
                this.reporterCheckInDao = new TableMapper(ReporterCheckIn.class);
            }

            usageStore.execSql(this.reporterCheckInDao.buildCreateTableSql());
            usageStore.execSql(this.getUsageStatDao().buildCreateTableSql());
            usageStore.execSql(this.getAppInstallationEventDao().buildCreateTableSql());
            usageStore.execSql(this.getReportingServerDao().buildCreateTableSql());
            usageStore.execSql(this.getReporterEventDao().buildCreateTableSql());
            usageStore.execSql(this.getReportDao().buildCreateTableSql());

            if (withPersistentContext) {
                usageStore.execSql(this.getPersistentContextDao().buildCreateTableSql());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * This getter and the mapper getters below it create their mapper on first call and return the
     * cached one afterwards.
     */
    public final TableMapper getAppInstallationEventDao() {
            if (this.appInstallationEventDao == null) {
                this.appInstallationEventDao = new TableMapper(AppInstallationEvent.class);
            }

            return this.appInstallationEventDao;
    }

    public final TableMapper getAppDao() {
        if (this.appDao == null) {
            this.appDao = new TableMapper(AppEntity.class);
        }

        return this.appDao;
    }

    public final TableMapper getPersistentContextDao() {
        if (this.persistentContextDao == null) {
            this.persistentContextDao = new TableMapper(PersistentContext.class);
        }

        return this.persistentContextDao;
    }

    // Retries until the database is no longer locked.
    public final UsageStore openReadableDatabase() {
        SQLiteDatabase sqliteDataBase;

        while (true) {
            try {
                sqliteDataBase = getReadableDatabase();
                return new UsageStore(sqliteDataBase);

            } catch (SQLiteDatabaseLockedException localSQLiteDatabaseLockedException) {
                localSQLiteDatabaseLockedException.getMessage();
            }
        }
    }

    public final TableMapper getReportDao() {
        if (this.reportDao == null) {
            this.reportDao = new TableMapper(Report.class);
        }
        return this.reportDao;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Runs only when the file has no schema yet. createTables gets true here because
        // persistent_context_key_index below needs that table.
        UsageStore usageStore = new UsageStore(database);
        createTables(usageStore, true);
        try {
            // The indexes follow the lookups: usage by category and timestamp range, usage_stat by
            // app_id for the join to app, and persistent_context by key. A failure skips the
            // remaining indexes but not the view.
            usageStore.execSql("CREATE INDEX `usage_index` ON `usage` (`usage_category`, `timestamp` )");
            usageStore.execSql("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_id` )");
            usageStore.execSql("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");
        } catch (Exception e1) {
            e1.getMessage();
        }
        try {
            // vw_aie lists each installation event with its app columns, newest first and by id
            // descending for ties; the left join keeps events whose app row is missing.
            usageStore.execSql("CREATE VIEW IF NOT EXISTS vw_aie AS SELECT aie.id AS aie_id, aie.event_type, aie.timestamp, aie.app_id as app_id, a.installer_package, a.market_type, a.version_string, a.is_launcher, a.package_name, a.uid FROM app_installation_event aie LEFT JOIN app a ON aie.app_id = a.id ORDER BY aie.timestamp desc, aie.id desc, a.package_name asc");
        } catch (Exception e2) {
            e2.getMessage();
        }

    }

    /**
     * Migrations run only when newVersion >= oldVersion. Exceptions are swallowed. A step that
     * fails inside its own transaction fails the helper's upgrade transaction too, so the upgrade
     * and newVersion roll back and the next open runs it again.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        UsageStore usageStore;
        if (newVersion >= oldVersion) {
            try {
                usageStore = new UsageStore(database);
                DatabaseMigrations.migrate(this, usageStore, oldVersion, newVersion);
            } catch (Exception ex) {
            }
        }
    }

    public final TableMapper getReportingServerDao() {
        if (this.reportingServerDao == null) {
            this.reportingServerDao = new TableMapper(ReportingServer.class);
        }
        return this.reportingServerDao;
    }

    /**
     * The reporter event table is mapped from the RuntimeRecord class.
     */
    public final TableMapper getReporterEventDao() {
        if (this.reporterEventDao == null) {
            this.reporterEventDao = new TableMapper(RuntimeRecord.class);
        }
        return this.reporterEventDao;
    }

    public final TableMapper getSimDao() {
        if (this.simDao == null) {
            this.simDao = new TableMapper(SimRecord.class);
        }
        return this.simDao;
    }

    public final TableMapper getUsageDao() {
        if (this.usageDao == null) {
            this.usageDao = new TableMapper(Usage.class);
        }
        return this.usageDao;
    }

    public final TableMapper getUsageStatDao() {
            if (this.usageStatDao == null) {
                this.usageStatDao = new TableMapper(AppDaysRunning.class);
            }

            return this.usageStatDao;
    }
}
