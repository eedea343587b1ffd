package com.velnovel.android.mdm.engine.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.record.UsageRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the traffic TrafficCounter counted to the app in the foreground: its usage rows (uid of the
 * app) beside the device's (uid -1). While the device tethers, the traffic is the tethered
 * devices', and counts for the default package.
 */
public class ActivityTracker
{
    private static final String DEFAULT_PACKAGE = "android";

    private static ActivityTracker instance = null;
    private static Context context = null;
    private static String currentPackage = DEFAULT_PACKAGE;
    private static final Map<String, Integer> uids = new HashMap<String, Integer>();

    private boolean tethering = false;

    private ActivityTracker(Context context)
    {
        ActivityTracker.context = context.getApplicationContext();
        reload(context);
    }

    public static synchronized ActivityTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ActivityTracker(context);
        }
        return instance;
    }

    public static String getDefaultPackage()
    {
        return DEFAULT_PACKAGE;
    }

    public static synchronized String getCurrentPackage()
    {
        return currentPackage;
    }

    public static synchronized void setCurrentPackage(String packageName)
    {
        currentPackage = packageName;
    }

    /** Reads the installed apps' uids again (an app was added or removed). */
    public static synchronized void reload(Context context)
    {
        uids.clear();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0))
        {
            uids.put(app.packageName, app.uid);
        }
    }

    /** Tells the GUI that the app list changed. */
    public static void notifyChanged()
    {
        if (context != null)
        {
            context.sendBroadcast(new Intent("com.velnovel.android.mdm.APP_UPDATE"));
        }
    }

    /** Another app plays media: the foreground is taken afresh on the next update. */
    public static synchronized void onMediaPlayerUserChanged()
    {
        currentPackage = DEFAULT_PACKAGE;
    }

    /**
     * Adds the bytes of record to the foreground app's usage rows (none with a null record).
     * True if a row was written.
     */
    public synchronized boolean update(String foreground, UsageRecord record, boolean roll, int currentDay, boolean force, boolean screenOff)
    {
        if (record == null || record.isEmpty())
        {
            return false;
        }
        String owner = tethering || foreground == null ? DEFAULT_PACKAGE : foreground;
        Integer uid;
        synchronized (ActivityTracker.class)
        {
            uid = uids.get(owner);
        }
        if (uid == null)
        {
            return false;
        }
        for (int type = 0; type < record.rxBytes.length; type++)
        {
            if (record.rxBytes[type] + record.txBytes[type] > 0)
            {
                Database.addUsage(type, record.hourStart, uid, record.rxBytes[type], record.txBytes[type]);
            }
        }
        return true;
    }

    /** TETHER_STATE_CHANGED: tethering is on while any interface is tethered. */
    public synchronized void handleIntent(Intent intent)
    {
        java.util.ArrayList<String> active = intent.getStringArrayListExtra("tetherArray");
        tethering = active != null && !active.isEmpty();
    }

    public synchronized void reset()
    {
        tethering = false;
        setCurrentPackage(DEFAULT_PACKAGE);
    }

    public void stop()
    {
        reset();
    }
}
