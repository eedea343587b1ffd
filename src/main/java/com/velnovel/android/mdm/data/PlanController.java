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
                "interval_type", "interval_hours", "used_offset", "offset_start" }, null, null, null);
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
            BillingPeriod since = alignToPlan(new BillingPeriod(System.currentTimeMillis()), start, intervalType, hours);
            // The typed figure (offset) counts only in the period it was typed for.
            long used = countUsage(resolver, type, since.getTimeMillis(), getPlanEnd(since, start, intervalType, hours).getTimeMillis())
                    + (cursor.getLong(8) == since.getTimeMillis() ? cursor.getLong(7) : 0);
            Plan plan = new Plan(bucket, start, intervalType, hours, 0, used);
            plan.setActive(cursor.getInt(1) != 0);
            return plan;
        }
        finally
        {
            cursor.close();
        }
    }

    /** The bytes the engine counted for the type in [since, until). */
    public static long countUsage(ContentResolver resolver, NetworkType type, long since, long until)
    {
        Cursor cursor = resolver.query(Uri.parse(BASE + "usage"), new String[] { "SUM(rx_bytes + tx_bytes)" },
                "network_type = ? AND uid = -1 AND start_time >= ? AND start_time < ?",
                new String[] { String.valueOf(type.ordinal()), String.valueOf(since), String.valueOf(until) }, null);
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

    /** Whether the plan has one period only (one-time, or no usable interval). */
    private static boolean isSinglePeriod(int intervalType, int intervalHours)
    {
        return intervalType == -1 || (intervalType != MONTHLY && intervalHours <= 0);
    }

    /** The number of the plan's period that holds the time (0 from the start, negative before it). */
    private static int periodIndex(BillingPeriod time, BillingPeriod start, int intervalType, int intervalHours)
    {
        int index = intervalType == MONTHLY ? (time.getYear() - start.getYear()) * 12 + time.getMonth() - start.getMonth()
                : (int) Math.floorDiv(time.getTimeMillis() - start.getTimeMillis(), intervalHours * 3600000L);
        while (boundary(start, intervalType, intervalHours, index).isAfter(time))
        {
            index--;
        }
        while (!boundary(start, intervalType, intervalHours, index + 1).isAfter(time))
        {
            index++;
        }
        return index;
    }

    /** The start of the plan's period number index: months on (the start day clamped to the month's length) or intervals on. */
    private static BillingPeriod boundary(BillingPeriod start, int intervalType, int intervalHours, int index)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start.getTimeMillis());
        if (intervalType == MONTHLY)
        {
            calendar.add(Calendar.MONTH, index);
        }
        else
        {
            calendar.add(Calendar.HOUR_OF_DAY, index * intervalHours);
        }
        return new BillingPeriod(false, calendar.getTimeInMillis());
    }

    /** The start of the plan's period that holds the time, as a new object (the plan's start for a one-time plan). */
    public static BillingPeriod alignToPlan(BillingPeriod time, BillingPeriod start, int intervalType, int intervalHours)
    {
        if (isSinglePeriod(intervalType, intervalHours))
        {
            return new BillingPeriod(false, start.getTimeMillis());
        }
        return boundary(start, intervalType, intervalHours, periodIndex(time, start, intervalType, intervalHours));
    }

    /** The end of the period that starts at start: a month on for monthly plans, else intervalHours on. */
    public static BillingPeriod getPlanEnd(BillingPeriod start, int intervalType, int intervalHours)
    {
        return boundary(start, intervalType, intervalHours, 1);
    }

    /** The end of the plan's period that starts at periodStart (monthly ends on the plan's start day). */
    public static BillingPeriod getPlanEnd(BillingPeriod periodStart, BillingPeriod start, int intervalType, int intervalHours)
    {
        if (isSinglePeriod(intervalType, intervalHours))
        {
            return getPlanEnd(start, intervalType, intervalHours);
        }
        return boundary(start, intervalType, intervalHours, periodIndex(periodStart, start, intervalType, intervalHours) + 1);
    }

    /**
     * Stores the plan as the type's plan. A data used of 0 or more becomes the offset to the
     * usage counted in the current period (for that period only); -1 (unknown) clears the offset
     * and -2 (not edited) keeps it.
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
            BillingPeriod since = alignToPlan(new BillingPeriod(System.currentTimeMillis()), plan.getStartDate(), plan.getIntervalType(), plan.getIntervalHours());
            values.put("used_offset", plan.getDataUsed() - countUsage(resolver, type, since.getTimeMillis(),
                    getPlanEnd(since, plan.getStartDate(), plan.getIntervalType(), plan.getIntervalHours()).getTimeMillis()));
            values.put("offset_start", since.getTimeMillis());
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
