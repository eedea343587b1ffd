package com.velnovel.android.mdm.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.util.Calendar;

/**
 * Reads and writes the plans of the legacy engine's provider (plan_mode/#: plan id 1 home,
 * 3 roaming, 5 Wi-Fi). The table keeps interval_type 0 for monthly, 1 for every interval_hours
 * hours and -1 for a one-time plan of interval_hours; the gui's interval types are mapped to it.
 */
public class PlanController
{
    private static final String BASE = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/";
    private static final int HOURLY = 1;
    private static final int DAILY = 2;
    private static final int WEEKLY = 3;
    private static final int MONTHLY = 4;

    static Uri planUri(NetworkType type)
    {
        return Uri.parse(BASE + "plan_mode/" + (type.ordinal() * 2 + 1));
    }

    /** The configured plan of the type, or null when none is set up. */
    public static Plan getPlan(ContentResolver resolver, NetworkType type, boolean reload)
    {
        Cursor cursor = resolver.query(planUri(type), new String[] { "configured", "enabled", "unlimited", "bucket_size", "start_time",
                "interval_type", "interval_hours", "used_offset" }, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            if (!cursor.moveToFirst() || cursor.getInt(0) == 0)
            {
                return null;
            }
            int hours = cursor.getInt(6);
            int intervalType;
            switch (cursor.getInt(5))
            {
                case 0:
                    intervalType = MONTHLY;
                    break;
                case -1:
                    intervalType = -1;
                    break;
                default:
                    intervalType = hours % 168 == 0 ? WEEKLY : hours % 24 == 0 ? DAILY : HOURLY;
                    break;
            }
            long bucket = cursor.getInt(2) != 0 ? -1 : cursor.getLong(3);
            BillingPeriod start = new BillingPeriod(false, cursor.getLong(4));
            long used = countUsage(resolver, type, periodStart(start, intervalType, hours)) + cursor.getLong(7);
            Plan plan = new Plan(bucket, start, intervalType, hours, 0, used);
            plan.setActive(cursor.getInt(1) != 0);
            return plan;
        }
        finally
        {
            cursor.close();
        }
    }

    /** The bytes the engine counted for the type since the given time. */
    static long countUsage(ContentResolver resolver, NetworkType type, long since)
    {
        Cursor cursor = resolver.query(Uri.parse(BASE + "usage"), new String[] { "SUM(rx_bytes + tx_bytes)" },
                "network_type = ? AND uid = -1 AND start_time >= ?", new String[] { String.valueOf(type.ordinal()), String.valueOf(since) }, null);
        if (cursor == null)
        {
            return 0;
        }
        try
        {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
        finally
        {
            cursor.close();
        }
    }

    /** The start of the plan's period that holds now (a one-time plan has one period). */
    static long periodStart(BillingPeriod start, int intervalType, int intervalHours)
    {
        BillingPeriod periodStart = start;
        if (intervalType == -1 || (intervalType != MONTHLY && intervalHours <= 0))
        {
            return start.getTimeMillis();
        }
        long now = System.currentTimeMillis();
        for (BillingPeriod end = getPlanEnd(start, intervalType, intervalHours); end.getTimeMillis() <= now;
                end = getPlanEnd(end, intervalType, intervalHours))
        {
            periodStart = end;
        }
        return periodStart.getTimeMillis();
    }

    /** The start of the plan's period that holds the time (the plan's start when the time is before it, or for a one-time plan). */
    public static BillingPeriod alignToPlan(BillingPeriod time, BillingPeriod start, int intervalType, int intervalHours)
    {
        BillingPeriod periodStart = start;
        if (intervalType == -1 || (intervalType != MONTHLY && intervalHours <= 0))
        {
            return periodStart;
        }
        for (BillingPeriod end = getPlanEnd(start, intervalType, intervalHours); end.getTimeMillis() <= time.getTimeMillis();
                end = getPlanEnd(end, intervalType, intervalHours))
        {
            periodStart = end;
        }
        return periodStart;
    }

    /** The end of the period that starts at start: a month on for monthly plans, else intervalHours on. */
    public static BillingPeriod getPlanEnd(BillingPeriod start, int intervalType, int intervalHours)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start.getTimeMillis());
        if (intervalType == MONTHLY)
        {
            calendar.add(Calendar.MONTH, 1);
        }
        else
        {
            calendar.add(Calendar.HOUR_OF_DAY, intervalHours);
        }
        return new BillingPeriod(false, calendar.getTimeInMillis());
    }

    /**
     * Stores the plan as the type's plan. A data used of 0 or more becomes the offset to the
     * counted usage; -1 (unknown) clears the offset and -2 (not edited) keeps it.
     */
    public static boolean setRecurringMainPlan(ContentResolver resolver, NetworkType type, Plan plan)
    {
        long start = plan.getStartDate().getTimeMillis();
        ContentValues values = new ContentValues();
        values.put("configured", 1);
        values.put("unlimited", plan.isUnlimited() ? 1 : 0);
        values.put("bucket_size", plan.getBucketSize());
        values.put("start_time", start);
        values.put("interval_type", plan.getIntervalType() == MONTHLY ? 0 : plan.getIntervalType() == -1 ? -1 : 1);
        values.put("interval_hours", plan.getIntervalHours());
        if (plan.getDataUsed() >= 0)
        {
            long since = periodStart(plan.getStartDate(), plan.getIntervalType(), plan.getIntervalHours());
            values.put("used_offset", plan.getDataUsed() - countUsage(resolver, type, since));
        }
        else if (plan.getDataUsed() == -1)
        {
            values.put("used_offset", 0);
        }
        return resolver.update(planUri(type), values, null, null) > 0;
    }

    public static boolean setTetheringValueForPlan(ContentResolver resolver, NetworkType type, int tether)
    {
        ContentValues values = new ContentValues();
        values.put("tether", tether);
        return resolver.update(planUri(type), values, null, null) > 0;
    }

    public static boolean isEnabled(ContentResolver resolver, NetworkType type)
    {
        Cursor cursor = resolver.query(planUri(type), new String[] { "enabled" }, null, null, null);
        if (cursor == null)
        {
            return false;
        }
        try
        {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
        finally
        {
            cursor.close();
        }
    }

    public static void setEnabled(ContentResolver resolver, NetworkType type, boolean enabled)
    {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        resolver.update(planUri(type), values, null, null);
    }
}
