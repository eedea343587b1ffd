package com.velnovel.android.mdm.engine.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The legacy engine's content provider (content://com.velnovel.android.mdm.CONTENT_PROVIDER): the
 * installed apps with their exposed flag (app_list, app_list_exposed) and the per-app rules of
 * each plan (plan_mode/#/app_rules, plan_mode/#/app_rule/#); the engine's hourly usage rows (usage),
 * plans (plan_mode, plan_mode/#) and their alert thresholds (plan_mode/#/thresholds), settings
 * (context, context/<key>) and events (events). MdmService opens, closes, dumps and imports the
 * database file through it.
 */
public class MbmContentProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.velnovel.android.mdm.CONTENT_PROVIDER";

    private static final int APP_LIST = 1;
    private static final int APP_LIST_EXPOSED = 2;
    private static final int APP_RULES = 3;
    private static final int APP_RULE = 4;
    private static final int USAGE = 5;
    private static final int PLANS = 6;
    private static final int PLAN = 7;
    private static final int THRESHOLDS = 8;
    private static final int SETTINGS = 9;
    private static final int SETTING = 10;
    private static final int EVENTS = 11;

    static final int VERSION = 2;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        matcher.addURI(AUTHORITY, "app_list", APP_LIST);
        matcher.addURI(AUTHORITY, "app_list_exposed", APP_LIST_EXPOSED);
        matcher.addURI(AUTHORITY, "plan_mode/#/app_rules", APP_RULES);
        matcher.addURI(AUTHORITY, "plan_mode/#/app_rule/#", APP_RULE);
        matcher.addURI(AUTHORITY, "usage", USAGE);
        matcher.addURI(AUTHORITY, "plan_mode", PLANS);
        matcher.addURI(AUTHORITY, "plan_mode/#", PLAN);
        matcher.addURI(AUTHORITY, "plan_mode/#/thresholds", THRESHOLDS);
        matcher.addURI(AUTHORITY, "context", SETTINGS);
        matcher.addURI(AUTHORITY, "context/*", SETTING);
        matcher.addURI(AUTHORITY, "events", EVENTS);
    }

    private static MbmContentProvider instance = null;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private static boolean pending = false;

    public static MbmContentProvider getInstance()
    {
        return instance;
    }

    public boolean isReady()
    {
        return helper != null;
    }

    @Override
    public boolean onCreate()
    {
        helper = new SQLiteOpenHelper(getContext(), "mbm.db", null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE app_list (uid TEXT PRIMARY KEY, app_name TEXT, package_name TEXT, exposed INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE app_rules (_id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id INTEGER, uid TEXT, \"trigger\" INTEGER,"
                        + " \"action\" INTEGER, threshold INTEGER, interval INTEGER, severity INTEGER, threshold_type TEXT)");
                createEngineTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
                createEngineTables(db);
            }
        };
        instance = this;
        return true;
    }

    /** The engine's tables (version 2); the three plans (1 home, 3 roaming, 5 Wi-Fi) start unconfigured. */
    static void createEngineTables(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, network_type INTEGER, start_time INTEGER,"
                + " uid INTEGER NOT NULL DEFAULT -1, rx_bytes INTEGER NOT NULL DEFAULT 0, tx_bytes INTEGER NOT NULL DEFAULT 0, UNIQUE (network_type, start_time, uid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS plan_mode (_id INTEGER PRIMARY KEY, network_type INTEGER, configured INTEGER NOT NULL DEFAULT 0,"
                + " enabled INTEGER NOT NULL DEFAULT 1, unlimited INTEGER NOT NULL DEFAULT 0, bucket_size INTEGER NOT NULL DEFAULT 0,"
                + " start_time INTEGER NOT NULL DEFAULT 0, interval_type INTEGER NOT NULL DEFAULT 0, interval_hours INTEGER NOT NULL DEFAULT 0,"
                + " tether INTEGER NOT NULL DEFAULT 0, used_offset INTEGER NOT NULL DEFAULT 0, offset_start INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS thresholds (_id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id INTEGER, limit_type INTEGER NOT NULL DEFAULT 0,"
                + " value INTEGER NOT NULL DEFAULT 0, label TEXT, enabled INTEGER NOT NULL DEFAULT 1, reached INTEGER NOT NULL DEFAULT 0,"
                + " reached_period INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS context (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, owner_id INTEGER,"
                + " tag_id INTEGER, interface_id INTEGER, value_1 TEXT, value_2 TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS records (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, start_time INTEGER,"
                + " end_time INTEGER, plan_id INTEGER, network_type INTEGER)");
        for (int type = 0; type < 3; type++)
        {
            db.execSQL("INSERT OR IGNORE INTO plan_mode (_id, network_type) VALUES (?, ?)", new Object[] { 2 * type + 1, type });
        }
    }

    /** The open database, or null while it is closed (MdmService closes it for a dump or an import). */
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public boolean initialize()
    {
        // A backup left by an earlier install, with no plan set up yet: the user is asked (GUI_OPEN
        // clears the flag) before the engine starts on the empty database.
        File[] backups = backupDir("mdm/backup").listFiles();
        if (backups != null && backups.length > 0 && !getContext().getDatabasePath("mbm.db").exists())
        {
            pending = true;
            getContext().sendBroadcast(new Intent("com.velnovel.android.mdm.UNINSTALL_IMPORT"));
        }
        return isReady();
    }

    public boolean openDatabase()
    {
        try
        {
            database = helper.getWritableDatabase();
        }
        catch (RuntimeException e)
        {
            database = null;
        }
        return database != null;
    }

    public boolean isDatabaseOpen()
    {
        return database != null && database.isOpen();
    }

    public void closeDatabase()
    {
        database = null;
        helper.close();
    }

    public static boolean hasPending()
    {
        return pending;
    }

    public static void clearPending()
    {
        pending = false;
    }

    /** An imported file of an older version lacks the engine's tables. */
    public static boolean needsUpgrade()
    {
        return instance != null && instance.isDatabaseOpen() && instance.database.getVersion() < VERSION;
    }

    public void upgrade()
    {
        createEngineTables(database);
        database.setVersion(VERSION);
    }

    private File backupDir(String dir)
    {
        File root = getContext().getExternalFilesDir(null);
        return new File(root != null ? root : getContext().getFilesDir(), dir);
    }

    private File stagedImport()
    {
        return new File(getContext().getDatabasePath("mbm.db").getPath() + ".import");
    }

    private static boolean copy(File from, File to)
    {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
        {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** Writes <dir>/<time>_mbm.db (the database is closed meanwhile) and tells the GUI which file. */
    public void dumpDatabase(String dir)
    {
        File folder = backupDir(dir);
        String name = String.valueOf(System.currentTimeMillis());
        Intent result = new Intent();
        if ((folder.isDirectory() || folder.mkdirs())
                && copy(getContext().getDatabasePath("mbm.db"), new File(folder, name + "_mbm.db")))
        {
            result.setAction("com.velnovel.android.mdm.BACKUP_SUCCESS");
        }
        else
        {
            result.setAction("com.velnovel.android.mdm.BACKUP_FAIL");
        }
        result.putExtra("import_file", name);
        getContext().sendBroadcast(result);
    }

    /** Copies <dir>/<name> over the closed database; without a name, the staged internal copy. */
    public boolean importDatabase(String dir, String name)
    {
        File from = dir == null ? stagedImport() : new File(backupDir(dir), name);
        return from.exists() && copy(from, getContext().getDatabasePath("mbm.db"));
    }

    public boolean hasImportCleanup()
    {
        return stagedImport().exists();
    }

    public void cleanupImport()
    {
        stagedImport().delete();
    }

    public void finishImport(String dir, String name)
    {
        getContext().sendBroadcast(new Intent("com.velnovel.android.mdm.IMPORT_SUCCESS").putExtra("import_file", name));
    }

    public void discardImport(String dir, String name)
    {
        getContext().sendBroadcast(new Intent("com.velnovel.android.mdm.IMPORT_FAIL").putExtra("import_file", name));
    }

    public void onImportFailed()
    {
        getContext().sendBroadcast(new Intent("com.velnovel.android.mdm.MEMORY_INTERNAL_FULL"));
    }

    public void onDumpFailed()
    {
        getContext().sendBroadcast(new Intent("com.velnovel.android.mdm.MEMORY_EXTERNAL_FULL"));
    }

    /** Adds the installed apps the list does not hold yet, not exposed. */
    private void refreshAppList(SQLiteDatabase db)
    {
        PackageManager pm = getContext().getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0))
        {
            ContentValues values = new ContentValues();
            values.put("uid", String.valueOf(app.uid));
            values.put("app_name", String.valueOf(pm.getApplicationLabel(app)));
            values.put("package_name", app.packageName);
            db.insertWithOnConflict("app_list", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    private static String and(String first, String second)
    {
        return second == null ? first : first + " AND (" + second + ")";
    }

    private static String[] args(String[] first, String[] second)
    {
        if (second == null)
        {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (matcher.match(uri))
        {
            case APP_LIST:
                refreshAppList(db);
                return db.query("app_list", projection, selection, selectionArgs, null, null, sortOrder);
            case APP_LIST_EXPOSED:
                refreshAppList(db);
                return db.query("app_list", projection, and("exposed = 1", selection), selectionArgs, null, null, sortOrder);
            case APP_RULES:
                return db.query("app_rules", projection, and("plan_id = ?", selection),
                        args(new String[] { uri.getPathSegments().get(1) }, selectionArgs), null, null, sortOrder);
            case APP_RULE:
                return db.query("app_rules", projection, and("_id = ?", selection),
                        args(new String[] { uri.getLastPathSegment() }, selectionArgs), null, null, sortOrder);
            case USAGE:
            case PLANS:
            case SETTINGS:
            case EVENTS:
                return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
            case PLAN:
            case SETTING:
            case THRESHOLDS:
                return db.query(table(uri), projection, and(keyColumn(uri) + " = ?", selection),
                        args(new String[] { key(uri) }, selectionArgs), null, null, sortOrder);
            default:
                return null;
        }
    }

    private static String table(Uri uri)
    {
        switch (matcher.match(uri))
        {
            case USAGE:
                return "usage";
            case PLANS:
            case PLAN:
                return "plan_mode";
            case THRESHOLDS:
                return "thresholds";
            case SETTINGS:
            case SETTING:
                return "context";
            default:
                return "events";
        }
    }

    private static String keyColumn(Uri uri)
    {
        int match = matcher.match(uri);
        return match == SETTING ? "key" : match == THRESHOLDS ? "plan_id" : "_id";
    }

    private static String key(Uri uri)
    {
        return matcher.match(uri) == THRESHOLDS ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int match = matcher.match(uri);
        if (match == USAGE || match == PLANS || match == SETTINGS || match == EVENTS || match == SETTING || match == THRESHOLDS)
        {
            ContentValues row = new ContentValues(values);
            if (match == SETTING || match == THRESHOLDS)
            {
                row.put(keyColumn(uri), key(uri));
            }
            if (match == EVENTS && !row.containsKey("time"))
            {
                row.put("time", System.currentTimeMillis());
            }
            long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, row, SQLiteDatabase.CONFLICT_REPLACE);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        if (match != APP_RULES)
        {
            return null;
        }
        String planId = uri.getPathSegments().get(1);
        ContentValues row = new ContentValues(values);
        row.put("plan_id", planId);
        long id = helper.getWritableDatabase().insert("app_rules", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/plan_mode/" + planId + "/app_rule"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (matcher.match(uri))
        {
            case APP_LIST:
                return db.update("app_list", values, selection, selectionArgs);
            case APP_RULE:
                return db.update("app_rules", values, and("_id = ?", selection),
                        args(new String[] { uri.getLastPathSegment() }, selectionArgs));
            case USAGE:
            case PLANS:
            case SETTINGS:
                return db.update(table(uri), values, selection, selectionArgs);
            case PLAN:
            case THRESHOLDS:
                return db.update(table(uri), values, and(keyColumn(uri) + " = ?", selection), args(new String[] { key(uri) }, selectionArgs));
            case SETTING:
            {
                // A setting never written before is stored by its first update.
                int count = db.update("context", values, and("key = ?", selection), args(new String[] { key(uri) }, selectionArgs));
                return count > 0 ? count : insert(uri, values) != null ? 1 : 0;
            }
            default:
                return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int match = matcher.match(uri);
        if (match == THRESHOLDS || match == SETTING || match == PLAN)
        {
            return helper.getWritableDatabase().delete(table(uri), and(keyColumn(uri) + " = ?", selection), args(new String[] { key(uri) }, selectionArgs));
        }
        if (match == USAGE || match == EVENTS)
        {
            return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        }
        if (match != APP_RULE)
        {
            return 0;
        }
        return helper.getWritableDatabase().delete("app_rules", and("_id = ?", selection),
                args(new String[] { uri.getLastPathSegment() }, selectionArgs));
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
