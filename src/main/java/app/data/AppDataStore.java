/*
 * Reads and writes the reporting SQLite tables through a shared AppDataStore, obtained from
 * getInstance, whose database field points at a DatabaseHelper. Static builders return SQL strings
 * for per-day usage and app installation event reports. Instance methods open a UsageStore on each
 * call. They turn entities into ContentValues with the helper's TableMappers, plus explicit puts
 * for dates, enum ordinals and app foreign keys, and turn cursor rows back into entities with the
 * cursorTo methods. The list query methods always close their cursor and return whatever rows were
 * read before an error. beginTransaction, setTransactionSuccessful and endTransaction are meant to
 * be called in that order around grouped writes.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.SparseArray;

import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.ArrayList;
import java.util.Date;

import app.support.AppUtils;
import app.tasks.Cancellable;
import app.time.TimeConstants;
import reporting.db.AppDaysRunning;
import reporting.db.AppEntity;
import reporting.db.AppInstallationEvent;
import reporting.db.PersistentContext;
import reporting.db.Report;
import reporting.db.ReporterCheckIn;
import reporting.db.ReportingServer;
import reporting.db.SimRecord;
import reporting.db.Usage;
import app.database.TableMapper;

/**
 * The static members need no database: they only build strings or read the cursor they are given.
 */
public final class AppDataStore implements DataStore {
    public static AppDataStore instance;
    /**
     * getInstance never sets this field, so it must be assigned before any instance method runs;
     * every instance method dereferences it.
     */
    public DatabaseHelper database;

    /**
     * Produces usage_stat INNER JOIN app ON (usage_stat.app_id = app.id); the inner join drops
     * usage_stat rows whose app_id has no app row. Pair it with getUsageStatAppColumns for the
     * projection.
     */
    public static String getUsageStatJoinAppClause() {
        StringBuilder usageStatJoinAppClause = new StringBuilder("usage_stat ");
        usageStatJoinAppClause.append(String.format("INNER JOIN %s ON (%s.%s = %s.%s)", new Object[]{"app", "usage_stat", "app_id", "app", "id"}));
        return usageStatJoinAppClause.toString();
    }

    /**
     * Produces usage LEFT OUTER JOIN app ON (usage.app_id = app.id), so usage rows with no
     * matching app still appear, with null app columns.
     */
    public static String getUsageJoinAppClause() {

        return  ("usage " + String.format("LEFT OUTER JOIN %s ON (%s.%s = %s.%s)", "app", "usage", "app_id", "app", "id"));

    }

    public static String buildClampedUsageQuery(long startTime, long endTime, long backfillPeriod) {
        // Clamps each timestamp down to a day window whose boundaries sit at multiples of
        // ONE_DAY_MILLIS minus backfillPeriod. With D for ONE_DAY_MILLIS and backfillPeriod 1000,
        // a timestamp t where t + 1000 = 3D + 500 becomes t - 500 = 3D - 1000, the boundary below
        // it. With backfillPeriod 0, the value 3D + 500 becomes 3D.
        String clampedTimestamp = AppUtils.formatLocale("usage.timestamp - ((usage.timestamp + %d) %% %d)", backfillPeriod, TimeConstants.ONE_DAY_MILLIS);
        // MAX(app.id) is the only aggregate, so in SQLite the other bare columns of each group
        // come from the row holding that maximum app.id; the app_id alias lets cursor readers find
        // it by name.
        String[] columns = new String[] {"MAX(app.id) AS app_id",
                "(" + clampedTimestamp + ") AS clamped_timestamp",
                "usage.time_zone_offset AS time_zone_offset",
                "usage.flags AS flags",
                "usage.backfill_period AS backfill_period"};
        // One output row per uid and day window, so several usage rows of the same uid in the same
        // window collapse into one.
        String groupBy = "uid,clamped_timestamp";
        String orderBy = "clamped_timestamp DESC";
        String fromDB = AppDataStore.getUsageJoinAppClause();
        // Category is matched by ordinal, the form usageValues stores, so reordering
        // UsageCategoryEnum changes which rows match. Both time bounds are inclusive, and only
        // rows whose flags have the 4 bit set are kept.
        String whereClause = "usage.usage_category = " + UsageCategoryEnum.Data.ordinal() + " AND usage.app_id IS NOT NULL AND usage.timestamp >= "
                + startTime + " AND usage.timestamp <= " + endTime + " AND usage.flags & 4 <> 0";
        // Arguments are distinct false, no HAVING and no LIMIT; rows come out newest window first.
        return SQLiteQueryBuilder.buildQueryString(false, fromDB, columns, whereClause, groupBy, null, orderBy, null);
    }

    public static String buildAppInstallationEventQuery(long startTime, long endTime) {
        // Event types 2 and 4 are the only ones considered for each app's latest event before
        // startTime.
        ArrayList list = new ArrayList();
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(4));
        // keepForNewApps false selects the latest qualifying event before startTime rather than
        // the earliest.
        String queryToReturn = buildLatestAppInstallationEventQuery(list, false, startTime);
        // The first half gives at most one row per app from before startTime; the UNION ALL half
        // adds every event in the inclusive window except type 5. Both halves use the same
        // aliases, so one cursor reader handles either kind of row. The final ORDER BY sorts the
        // whole union by package name and then timestamp, which puts each app's earlier row ahead
        // of its in-window rows. The strict < in the first half and the >= here keep an event at
        // exactly startTime from appearing twice.
        return queryToReturn + " UNION ALL SELECT a.package_name AS app_package_name," +
               "ai.app_id AS app_installation_event_app_id, " +
               "ai.event_type AS app_installation_event_event_type, " +
               "ai.timestamp AS app_installation_event_timestamp, " +
               "ai.id AS app_installation_event_id, " +
               "a.id AS app_id, " +
               "strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') " +
               "AS app_installation_event_formatted_timestamp " +
               "FROM app_installation_event ai,app a " +
               "WHERE ai.app_id = a.id " +
               "AND ai.timestamp >= " + startTime + " " +
               "AND ai.timestamp <= " + endTime + " " +
               "AND ai.event_type != 5 " +
               "ORDER BY a.package_name,ai.timestamp";
    }

    /**
     * For every app with at least one event, a scalar subquery picks one event id. It keeps events
     * with timestamp strictly before the given timestamp and a type in appInstallationEvents,
     * orders them DESC for the latest (or ASC for the earliest when keepForNewApps is true) and
     * applies LIMIT 1. The outer query returns that event joined to its app. An app with no
     * qualifying event yields NULL from the subquery, which matches nothing in IN, so that app
     * gets no row.
     */
    public static String buildLatestAppInstallationEventQuery(ArrayList appInstallationEvents, boolean keepForNewApps, long timestamp) {
        StringBuilder latestAppInstallationEventQuery = new StringBuilder("SELECT a.package_name AS app_package_name," +
                "ai.app_id AS app_installation_event_app_id," +
                " ai.event_type AS app_installation_event_event_type," +
                " ai.timestamp AS app_installation_event_timestamp," +
                " ai.id AS app_installation_event_id," +
                " a.id AS app_id," +
                " strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch')" +
                " AS app_installation_event_formatted_timestamp " +
                "FROM app_installation_event ai,app a " +
                "WHERE ai.app_id = a.id " +
                "AND ai.id " +
                "IN (SELECT(SELECT ai2.id " +
                "FROM app_installation_event ai2,app a2 " +
                "WHERE ai2.app_id = a2.id " +
                "AND a2.id = a.id " +
                "AND ai2.timestamp < ");
        // The timestamp is appended as a plain number, and the type list is joined with commas, so
        // [2, 4] gives IN (2,4).
        latestAppInstallationEventQuery.append(timestamp).append(" AND ai2.event_type IN (");
        latestAppInstallationEventQuery.append(AppUtils.joinOrNull(appInstallationEvents, ",")).append(") ORDER BY ai2.timestamp ");
        // GROUP BY a.id in the inner select runs the subquery once per app.
        return latestAppInstallationEventQuery + (keepForNewApps ? "ASC" : "DESC") + " LIMIT 1) FROM app a,app_installation_event ai WHERE ai.app_id = a.id GROUP BY a.id)";
    }

    /**
     * Copies each app_-prefixed column only when its value is non-null, leaving the AppEntity
     * default otherwise; app_is_launcher becomes true only for the value 1.
     */
    public static AppEntity cursorToApp(Cursor cursor) {
        int appIdIndex = cursor.getColumnIndex("app_id");
        int appPackageNameIndex = cursor.getColumnIndex("app_package_name");
        int appUidIndex = cursor.getColumnIndex("app_uid");
        int appInstallerPackageName = cursor.getColumnIndex("app_installer_package");
        int appMarketType = cursor.getColumnIndex("app_market_type");
        int appIsLauncher = cursor.getColumnIndex("app_is_launcher");
        int appVersionString = cursor.getColumnIndex("app_version_string");
        AppEntity app = new AppEntity();

        if (!cursor.isNull(appIdIndex)) {
            app.setId(cursor.getInt(appIdIndex));
        }

        if (!cursor.isNull(appPackageNameIndex)) {
            app.setPackageName(cursor.getString(appPackageNameIndex));
        }

        if (!cursor.isNull(appUidIndex)) {
            app.setUid(cursor.getInt(appUidIndex));
        }

        if (!cursor.isNull(appInstallerPackageName)) {
            app.setInstallerPackage(cursor.getString(appInstallerPackageName));
        }

        if (!cursor.isNull(appMarketType)) {
            app.setMarketType(cursor.getInt(appMarketType));
        }

        if (!cursor.isNull(appIsLauncher)) {
            app.setLauncher(cursor.getInt(appIsLauncher) == 0x1);
        }

        if (!cursor.isNull(appVersionString)) {
            app.setVersionString(cursor.getString(appVersionString));
        }

        return app;
    }

    /**
     * synchronized makes concurrent first calls create only one instance; the new store's database
     * field is still null at this point.
     */
    public static synchronized AppDataStore getInstance() {
        if (instance == null) {
            instance = new AppDataStore();
        }
        return instance;
    }

    /**
     * usage_stat columns come first, then app columns, both aliased by table name, matching the
     * names cursorToUsageStat and cursorToApp read.
     */
    public final ArrayList getUsageStatAppColumns() {
        ArrayList list = new ArrayList();
        AppUtils.addAliases(list, "usage_stat", this.database.getUsageStatDao().getColumnNames());
        AppUtils.addAliases(list, "app", this.database.getAppDao().getColumnNames());
        return list;
    }

    /**
     * SQLiteOpenHelper returns the same open database on each call, so this sees a transaction
     * begun through beginTransaction even though a fresh UsageStore wraps it.
     */
    public boolean inTransaction() {
        UsageStore usageStore = this.database.openWritableDatabase();

        return usageStore.inTransaction();
    }

    /**
     * The helper has no getter for this mapper, so it is created here on first use. status, reason
     * and timestamp are put after the mapper's output and replace any values it wrote under those
     * keys. timestamp is stored as epoch milliseconds and must not be null.
     */
    public final ContentValues reporterCheckInValues(ReporterCheckIn checkIn) {
        if (this.database.reporterCheckInDao == null){
            this.database.reporterCheckInDao = new TableMapper(ReporterCheckIn.class);
        }

        ContentValues values = this.database.reporterCheckInDao.toContentValues(checkIn);

        values.put("status", checkIn.getStatus());
        values.put("reason", checkIn.getReason());
        values.put("timestamp", Long.valueOf(checkIn.getTimestamp().getTime()));

        return values;
    }

    /**
     * Marks the open transaction for commit; call it after the writes and before endTransaction.
     */
    public void setTransactionSuccessful() {
        UsageStore usageStore = this.database.openWritableDatabase();
        usageStore.setTransactionSuccessful();
    }

    /**
     * Upserts one key: an existing row is updated by key, a missing one is inserted. A lookup that
     * fails also returns null and so leads to an insert. Returns false when the write throws or
     * when its result is 0 or less.
     */
    public boolean saveContext(String key, String value) {
        boolean flag = true;
        PersistentContext pc = this.getPersistentContext(key);
        long persData;
        try {
            if (pc == null) {
                pc = new PersistentContext(key, value);

                UsageStore usageStore = this.database.openWritableDatabase();

                persData = usageStore.insert("persistent_context", this.database.getPersistentContextDao().toContentValues(pc));

            } else {
                pc.setValue(value);

                UsageStore usageStore = this.database.openWritableDatabase();
                persData = usageStore.update("persistent_context", this.database.getPersistentContextDao().toContentValues(pc),
                        "key = ?",
                        new String[] {pc.getKey()});
            }
        } catch (Exception e) {
            flag = false;
            e.getMessage();
            return flag;
        }

        if (persData <= 0L) {
            return false;
        }

        try {
            pc.toString();
        } catch (Exception ex) {
            ex.getMessage();
        }

        return flag;
    }

    /**
     * The write's result is ignored, so a report whose id matches no row changes nothing and no
     * error is raised.
     */
    public void updateReport(Report report) {
        UsageStore usageStore = this.database.openWritableDatabase();

        usageStore.update("report",
                this.database.getReportDao().toContentValues(report),
                "id = ?",
                new String[] {String.valueOf(report.getId())});
    }

    /**
     * Starts from the mapper's values, then writes the fields stored in special forms: app_id only
     * when an app is attached, timestamp as epoch milliseconds, and usage_category as the enum
     * ordinal that buildClampedUsageQuery and cursorToUsage rely on. Timestamp and category must
     * be non-null.
     */
    public final ContentValues usageValues(Usage usage) {
        ContentValues values = this.database.getUsageDao().toContentValues(usage);

        if (usage.getApp() != null) {
            values.put("app_id", Integer.valueOf(usage.getApp().getId()));
        }

        values.put("timestamp", Long.valueOf(usage.getTimestamp().getTime()));
        values.put("usage_category", Integer.valueOf(usage.getUsageCategory().ordinal()));
        values.put("flags", Long.valueOf(usage.getFlags()));
        values.put("backfill_period", Integer.valueOf(usage.getBackfillPeriod()));

        return values;
    }

    /**
     * Same pattern as usageValues: the app's id goes in as app_id when an app is set, and the
     * timestamp as epoch milliseconds.
     */
    public final ContentValues appInstallationEventValues(AppInstallationEvent appInstallationEvent) {
        ContentValues values = this.database.getAppInstallationEventDao().toContentValues(appInstallationEvent);
        if (appInstallationEvent.getApp() != null) {
            values.put("app_id", Integer.valueOf(appInstallationEvent.getApp().getId()));
        }

        values.put("event_type", Integer.valueOf(appInstallationEvent.getEventType()));
        values.put("timestamp", Long.valueOf(appInstallationEvent.getTimestamp().getTime()));

        return values;
    }

    /**
     * Every transaction call goes through openWritableDatabase, so begin, setTransactionSuccessful
     * and end all act on the one database the helper keeps open.
     */
    public void beginTransaction() {
        UsageStore usageStore = this.database.openWritableDatabase();
        usageStore.beginTransaction();
    }

    /**
     * Returns true and copies the new row id into app (cast to int) when insert returns a
     * non-negative value; otherwise app keeps its old id.
     */
    public boolean insertApp(AppEntity app) {
        boolean insertApp = false;
        long dbInsert = -1l;

        UsageStore usageStore = this.database.openWritableDatabase();
        dbInsert = usageStore.insert("app", this.database.getAppDao().toContentValues(app));
        if (dbInsert > -1l) {
            app.setId((int) dbInsert);
            insertApp = true;
        }

        return insertApp;
    }

    public boolean insertReporterCheckIn(ReporterCheckIn reporterCheckIn) {
        boolean insertReData = false;
        long indexRe = -1l;

        UsageStore usageStore = this.database.openWritableDatabase();
        // reporterCheckInValues applies the status, reason and timestamp overrides before the
        // insert.
        indexRe = usageStore.insert("reporter_check_in", reporterCheckInValues(reporterCheckIn));

        // A non-negative result is the new row id and is copied into the check-in.
        if (indexRe > -1l) {
            reporterCheckIn.setId((int)indexRe);
            insertReData = true;
        }

        reporterCheckIn.getReason();

        return insertReData;
    }

    public boolean insertUsage(Usage usage) {
        boolean insertDa = false;
        long indexRe = -1l;

        UsageStore usageStore = this.database.openWritableDatabase();
        // usageValues supplies app_id, the epoch-millisecond timestamp and the category ordinal.
        indexRe = usageStore.insert("usage", usageValues(usage));

        if (indexRe > -1l) {
            usage.setId((int)indexRe);
            insertDa = true;
        }

        return insertDa;
    }

    public final AppInstallationEvent cursorToAppInstallationEvent(Cursor cursor) {
        AppInstallationEvent e = new AppInstallationEvent();

        // The mapper fills what it can first; the explicit reads below then set the app link, type
        // and timestamp from the aliased columns.
        this.database.getAppInstallationEventDao().readFromCursor(e, cursor, true);

        int app_installation_event_app_id = cursor.getColumnIndex("app_installation_event_app_id");
        int app_installation_event_event_type = cursor.getColumnIndex("app_installation_event_event_type");
        int app_installation_event_timestamp = cursor.getColumnIndex("app_installation_event_timestamp");

        // A new AppEntity is built for every row, from the app_-prefixed columns, and only when
        // the event has an app id. cursorToAppInstallationEventWithApp instead shares one instance
        // per app.
        if (!cursor.isNull(app_installation_event_app_id)) {
            e.setApp(AppDataStore.cursorToApp(cursor));
        }

        if (!cursor.isNull(app_installation_event_event_type)) {
            e.setEventType(cursor.getInt(app_installation_event_event_type));
        }

        if (!cursor.isNull(app_installation_event_timestamp)) {
            e.setTimestamp(new Date(cursor.getLong(app_installation_event_timestamp)));
        }

        return e;
    }

    /**
     * The caller shares knownApps across rows. Cached apps carry only id and package name.
     */
    public final AppInstallationEvent cursorToAppInstallationEventWithApp(Cursor cursor, SparseArray<AppEntity> knownApps) {
        AppInstallationEvent event = new AppInstallationEvent();
        this.database.getAppInstallationEventDao().readFromCursor(event, cursor, true);

        int app_installation_event_app_id = cursor.getColumnIndex("app_installation_event_app_id");
        int app_installation_event_event_type = cursor.getColumnIndex("app_installation_event_event_type");
        int app_installation_event_timestamp = cursor.getColumnIndex("app_installation_event_timestamp");
        // Only the installation event query builders above produce this strftime column.
        int app_installation_event_formatted_timestamp = cursor.getColumnIndex("app_installation_event_formatted_timestamp");
        int appIdIndex = cursor.getColumnIndex("app_id");
        int appPackage = cursor.getColumnIndex("app_package_name");

        // Reuses one app instance per id across rows.
        if (!cursor.isNull(appIdIndex)) {
            // The cache is keyed by app_id, not app_installation_event_app_id; in the builder
            // queries both come from the join a.id = ai.app_id.
            if (knownApps.get(cursor.getInt(appIdIndex)) == null) {
                AppEntity app = new AppEntity();
                app.setId(cursor.getInt(appIdIndex));
                // The package name is taken from the first row seen for an id; later rows for that
                // id do not change it.
                app.setPackageName(cursor.getString(appPackage));
                // SparseArray.append is fastest for increasing keys but accepts any order, and
                // rows arrive sorted by package name, not id.
                knownApps.append(cursor.getInt(appIdIndex), app);
            }
            // Events of the same app share this instance, so a change made through one event is
            // seen by all of them.
            event.setApp(knownApps.get(cursor.getInt(appIdIndex)));
        }

        if (!cursor.isNull(app_installation_event_event_type)) {
            event.setEventType(cursor.getInt(app_installation_event_event_type));
        }

        if (!cursor.isNull(app_installation_event_timestamp)) {
            event.setTimestamp(new Date(cursor.getLong(app_installation_event_timestamp)));
        }

        if (!cursor.isNull(app_installation_event_formatted_timestamp)) {
            event.setFormattedTimestamp(cursor.getString(app_installation_event_formatted_timestamp));
        }

        return event;
    }

    public final ReporterCheckIn cursorToReporterCheckIn(Cursor cursor) {
        ReporterCheckIn checkIn = new ReporterCheckIn();

        // Created inline because the helper has no getter for this mapper.
        if (this.database.reporterCheckInDao == null) {
            this.database.reporterCheckInDao = new TableMapper(ReporterCheckIn.class);
        }
        // getPendingReporterCheckIns queries with no projection, so columns carry their raw names,
        // which is why timestamp is read by its plain name below.
        this.database.reporterCheckInDao.readFromCursor(checkIn, cursor, false);
        // reporterCheckInValues stores this value as epoch milliseconds.
        checkIn.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))));

        return checkIn;
    }

    public final Usage cursorToUsage(Cursor cursor) {
        Usage usage = new Usage();
        this.database.getUsageDao().readFromCursor(usage, cursor, true);
        // Expects usage_-prefixed names as produced by getUsageColumns. The stored category
        // ordinal indexes UsageCategoryEnum.values(), so an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        usage.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("usage_timestamp"))));
        usage.setUsageCategory(UsageCategoryEnum.values()[cursor.getInt(cursor.getColumnIndex("usage_usage_category"))]);
        return usage;
    }

    public final AppDaysRunning cursorToUsageStat(Cursor cursor) {
        AppDaysRunning stat = new AppDaysRunning();
        this.database.getUsageStatDao().readFromCursor(stat, cursor, true);
        // Start and end times are read as epoch milliseconds under the usage_stat_ prefix.
        stat.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("usage_stat_start_time"))));
        stat.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("usage_stat_end_time"))));

        int appId = cursor.getColumnIndex("app_id");

        if (!cursor.isNull(appId)) {
            // An app is attached only for a non-null, positive app_id; 0 leaves the stat without
            // an app.
            if (cursor.getInt(appId) > 0x0){
                stat.setApp(AppDataStore.cursorToApp(cursor));
            }
        }

        return stat;
    }

    public final void endTransaction() {
        UsageStore usageStore = this.database.openWritableDatabase();
        usageStore.endTransaction();
    }

    /**
     * Reads every app row in the order the database returns them. Cancellation is checked before
     * each row. The catch rethrows only EngineCancellationException, so any other error ends the
     * loop and returns the apps collected so far.
     */
    public final ArrayList getAllApps(Cancellable cancellable) throws EngineCancellationException {

        ArrayList apps = new ArrayList();
        Cursor cursor = null;

        try {
            ArrayList columns = new ArrayList();
            AppUtils.addAliases(columns, "app", this.database.getAppDao().getColumnNames());

            UsageStore usageStore = this.database.openReadableDatabase();
            cursor = usageStore.query("app", (String[]) columns.toArray(new String[columns.size()]), null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // A null cancellable means the loop cannot be cancelled.
                    if (cancellable != null && cancellable.isCancelled()) {
                        String appsMessage = "Engine is cancelled - Stop fetching apps";
                        throw new EngineCancellationException(appsMessage);
                    }
                    apps.add(cursorToApp(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.getMessage();
            if (e instanceof EngineCancellationException) {
                throw e;
            }
        } finally {
            // The cursor is closed on success, cancellation and error alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }

    /**
     * Returns every reporting_server row, or the rows read before an error; the list is empty when
     * the table is empty or the query fails at once.
     */
    public final ArrayList getReportingServers() {
        Cursor cursor = null;
        ArrayList servers = new ArrayList();

        try{
            ArrayList searchReportingServer = this.getReportingServerColumns();

            UsageStore usageStore = this.database.openReadableDatabase();

            // The projection comes from getReportingServerColumns, so the mapper reads the aliased
            // names.
            cursor = usageStore.query("reporting_server", (String[]) searchReportingServer.toArray(new String[0]), null, null, null);


            if (cursor.moveToFirst()) {
                do {
                    ReportingServer server = new ReportingServer();
                    this.database.getReportingServerDao().readFromCursor(server, cursor, true);
                    servers.add(server);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return servers;
    }

    /**
     * Same pattern as getReportingServers, applied to the sim table with the sim mapper's aliased
     * columns.
     */
    public final ArrayList getSims() {
        Cursor cursor = null;
        ArrayList sims = new ArrayList();

        try {
            ArrayList simData = new ArrayList();
            AppUtils.addAliases(simData, "sim", this.database.getSimDao().getColumnNames());

            UsageStore usageStore = this.database.openReadableDatabase();

            cursor = usageStore.query("sim", (String[]) simData.toArray(new String[simData.size()]), null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    SimRecord simRecord = new SimRecord();
                    this.database.getSimDao().readFromCursor(simRecord, cursor, true);
                    sims.add(simRecord);
                } while (cursor.moveToNext());
            }

        } catch (Exception exception) {
            exception.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return sims;
    }

    /**
     * Returns the reporting_server columns aliased by table name, in the mapper's order.
     */
    public final ArrayList getReportingServerColumns(){
        ArrayList columns = new ArrayList();
        AppUtils.addAliases(columns, "reporting_server", this.database.getReportingServerDao().getColumnNames());
        return columns;
    }

    /**
     * Matches status exactly against the literal Pending; rows with any other spelling are not
     * returned.
     */
    public final ArrayList getPendingReporterCheckIns() {
        Cursor cursor = null;
        String whereClause = "status = ?";
        String args[] = {"Pending"};
        ArrayList pendingReporterCheckIn = new ArrayList();

        try {

            UsageStore usageStore = this.database.openReadableDatabase();
            // A null projection returns all columns under their raw names, which
            // cursorToReporterCheckIn expects.
            cursor = usageStore.query("reporter_check_in", null, whereClause, args, null);

            if (cursor.moveToFirst()) {
                do {
                    ReporterCheckIn reporter = this.cursorToReporterCheckIn(cursor);
                    pendingReporterCheckIn.add(reporter);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendingReporterCheckIn;
    }

    /**
     * Returns the first row whose key matches, or null when none matches or the query throws;
     * callers cannot tell these two cases apart.
     */
    public final PersistentContext getPersistentContext(String key) {
        Cursor cursor = null;
        String whereClause = "key = ?";
        String args[] = {key};
        PersistentContext persistentData = null;

        try {
            UsageStore usageStore = this.database.openReadableDatabase();

            cursor = usageStore.query("persistent_context", null, whereClause, args, null);

            if (cursor.moveToFirst()) {
                persistentData = new PersistentContext();
                this.database.getPersistentContextDao().readFromCursor(persistentData, cursor, false);
                persistentData.toString();
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return persistentData;
    }

    /**
     * The stored string is parsed with Integer.parseInt: a stored 42 gives 42 and a missing key
     * gives defaultValue. A non-numeric or null stored value throws NumberFormatException instead
     * of falling back. The parameter order is (default, key), the reverse of getStringContext.
     */
    public final int getIntContext(int defaultValue, String key) {
        PersistentContext pData = this.getPersistentContext(key);
        if (pData != null) {
            return Integer.parseInt(pData.getValue());
        } else {
            return defaultValue;
        }
    }

    /**
     * A row whose value is null returns null, not defaultValue; only a missing key or a failed
     * lookup yields the default.
     */
    public final String getStringContext(String key, String defaultValue) {
        PersistentContext strData = this.getPersistentContext(key);
        if (strData != null) {
            defaultValue = strData.getValue();
        }
        return defaultValue;
    }

    /**
     * The where and order clauses use report_status and report_start_time, the aliased names of
     * the projection. Results come oldest start time first, and status is bound as a string
     * argument.
     */
    public final ArrayList getReportsByStatus(int status) {
        Cursor cursor = null;
        String whereClause = "report_status = ?";
        String[] arrayForClause = {String.valueOf(status)};
        String ordeBy = "report_start_time ASC";
        ArrayList reports = new ArrayList();

        try {
            ArrayList reportCol = new ArrayList();
            AppUtils.addAliases(reportCol, "report", this.database.getReportDao().getColumnNames());

            UsageStore usageStore = this.database.openReadableDatabase();
            cursor = usageStore.query("report", (String[]) reportCol.toArray(new String[0]), whereClause, arrayForClause, ordeBy);
            if (cursor.moveToFirst()) {
                do {
                    Report report = new Report();
                    this.database.getReportDao().readFromCursor(report, cursor, true);
                    reports.add(report);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

            return reports;
    }

    /**
     * usage columns come first, then app columns, matching the usage LEFT OUTER JOIN app clause
     * and the usage_ names cursorToUsage reads.
     */
    public final ArrayList getUsageColumns() {
        ArrayList usageColumns = new ArrayList();
        AppUtils.addAliases(usageColumns, "usage", this.database.getUsageDao().getColumnNames());
        AppUtils.addAliases(usageColumns, "app", this.database.getAppDao().getColumnNames());
        return usageColumns;
    }

}
