package com.velnovel.android.mdm.engine.reporter;

import android.content.Context;
import android.content.Intent;

import com.velnovel.android.mdm.engine.database.Database;

/**
 * The legacy engine's reporter. It keeps the daily check-in schedule and writes each check-in and
 * report as an event of mbm.db (the events table); no server of the old reporter is named in the
 * code, so nothing is sent. register(email) keeps the address and answers REGISTER_RESPONSE.
 */
public class DataReporter
{
    static final long CHECK_IN_INTERVAL_MS = 24 * 3600000L;
    static final int EVENT_CHECK_IN = 9;
    static final int EVENT_REPORT = 10;

    private static DataReporter instance = null;
    private static boolean active = false;
    private static boolean checkInActive = false;
    private static long nextCheckInMillis = 0;
    private static boolean reportPending = false;

    private final Context context;

    private DataReporter(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataReporter getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DataReporter(context);
        }
        return instance;
    }

    public static boolean isActive()
    {
        return active;
    }

    public static boolean isCheckInActive()
    {
        return checkInActive;
    }

    public void start()
    {
        active = true;
    }

    /** The next check-in: at once after reset(), else one interval after the last. */
    public void schedule()
    {
        checkInActive = true;
        if (nextCheckInMillis == 0)
        {
            nextCheckInMillis = System.currentTimeMillis();
        }
    }

    public static void reset()
    {
        nextCheckInMillis = 0;
    }

    public static void disable()
    {
        active = false;
        checkInActive = false;
        reportPending = false;
    }

    /** The clock jumped: the running report is sent again. */
    public static void onTimeChanged(long nowMillis)
    {
        reportPending = false;
    }

    /** The clock jumped: a check-in scheduled beyond one interval from now moves to now + interval. */
    public static void onCheckInTimeChanged(long nowMillis, boolean reschedule)
    {
        if (reschedule && (nextCheckInMillis > nowMillis + CHECK_IN_INTERVAL_MS || nextCheckInMillis == 0))
        {
            nextCheckInMillis = nowMillis + CHECK_IN_INTERVAL_MS;
        }
    }

    /** Runs a due check-in and report; the time until the next check-in (-1 with none). */
    public long process(long nowMillis)
    {
        if (checkInActive && nowMillis >= nextCheckInMillis)
        {
            Database.addEvent(EVENT_CHECK_IN, String.valueOf(nowMillis));
            nextCheckInMillis = nowMillis + CHECK_IN_INTERVAL_MS;
        }
        if (active && !reportPending)
        {
            Database.addEvent(EVENT_REPORT, String.valueOf(nowMillis));
            reportPending = true;
        }
        return checkInActive ? nextCheckInMillis - nowMillis : -1;
    }

    /** REPORT_RESULT: the report went out; the next cycle makes a new one. */
    public void reportComplete()
    {
        reportPending = false;
    }

    public void register(String email)
    {
        Database database = Database.getInstance();
        Intent response = new Intent("com.velnovel.android.mdm.REGISTER_RESPONSE");
        if (Database.isOpen())
        {
            database.setString("register_email", email);
            response.putExtra("status", "success");
        }
        else
        {
            response.putExtra("status", "fail");
        }
        context.sendBroadcast(response);
    }
}
