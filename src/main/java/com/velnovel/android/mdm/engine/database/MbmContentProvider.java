package com.velnovel.android.mdm.engine.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The legacy engine's content provider (content://com.velnovel.android.mdm.CONTENT_PROVIDER): the
 * installed apps with their exposed flag (app_list, app_list_exposed) and the per-app rules of
 * each plan (plan_mode/#/app_rules, plan_mode/#/app_rule/#).
 */
public class MbmContentProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.velnovel.android.mdm.CONTENT_PROVIDER";

    private static final int APP_LIST = 1;
    private static final int APP_LIST_EXPOSED = 2;
    private static final int APP_RULES = 3;
    private static final int APP_RULE = 4;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        matcher.addURI(AUTHORITY, "app_list", APP_LIST);
        matcher.addURI(AUTHORITY, "app_list_exposed", APP_LIST_EXPOSED);
        matcher.addURI(AUTHORITY, "plan_mode/#/app_rules", APP_RULES);
        matcher.addURI(AUTHORITY, "plan_mode/#/app_rule/#", APP_RULE);
    }

    private static MbmContentProvider instance = null;
    private SQLiteOpenHelper helper;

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
        helper = new SQLiteOpenHelper(getContext(), "mbm.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE app_list (uid TEXT PRIMARY KEY, app_name TEXT, package_name TEXT, exposed INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE app_rules (_id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id INTEGER, uid TEXT, \"trigger\" INTEGER,"
                        + " \"action\" INTEGER, threshold INTEGER, interval INTEGER, severity INTEGER, threshold_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        instance = this;
        return true;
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
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        if (matcher.match(uri) != APP_RULES)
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
            default:
                return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if (matcher.match(uri) != APP_RULE)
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
