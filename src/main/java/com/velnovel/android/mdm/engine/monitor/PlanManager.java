package com.velnovel.android.mdm.engine.monitor;

import android.database.Cursor;
import android.util.SparseArray;

import com.velnovel.android.mdm.engine.database.Database;

import java.util.Calendar;

/**
 * The plans of mbm.db's plan_mode table (1 home, 3 roaming, 5 Wi-Fi), read again by reload().
 */
public class PlanManager
{
    /** One plan row, and the bounds of its current period. */
    public static class PlanInfo
    {
        public int     id;
        public int     networkType;
        public boolean configured;
        public boolean enabled;
        public boolean unlimited;
        public long    bucketSize;
        public long    startTime;
        public int     intervalType;
        public int     intervalHours;
        public long    usedOffset;
        public long    offsetStart;

        /** The start of the period that holds the given time. */
        public long getPeriodStart(long now)
        {
            if (!configured)
            {
                // No plan set up: the calendar month
                Calendar month = Calendar.getInstance();
                month.setTimeInMillis(now);
                month.set(Calendar.DAY_OF_MONTH, 1);
                month.set(Calendar.HOUR_OF_DAY, 0);
                month.set(Calendar.MINUTE, 0);
                month.set(Calendar.SECOND, 0);
                month.set(Calendar.MILLISECOND, 0);
                return month.getTimeInMillis();
            }
            if (intervalType == -1)
            {
                // One-time plan: a single period from its start
                return startTime;
            }
            if (intervalType == 1 && intervalHours > 0)
            {
                long length = intervalHours * 3600000L;
                return startTime + Math.floorDiv(now - startTime, length) * length;
            }
            // Monthly: the same day of the month (or the month's last day) and hour as the start
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(startTime);
            Calendar period = Calendar.getInstance();
            period.setTimeInMillis(now);
            period.set(Calendar.DAY_OF_MONTH, 1);
            period.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
            period.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
            period.set(Calendar.SECOND, 0);
            period.set(Calendar.MILLISECOND, 0);
            period.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), period.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (period.getTimeInMillis() > now)
            {
                period.set(Calendar.DAY_OF_MONTH, 1);
                period.add(Calendar.MONTH, -1);
                period.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), period.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            return period.getTimeInMillis();
        }

        /** The end (exclusive) of the period that starts at periodStart. */
        public long getPeriodEnd(long periodStart)
        {
            if (configured && (intervalType == 1 && intervalHours > 0 || intervalType == -1))
            {
                return periodStart + intervalHours * 3600000L;
            }
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(configured ? startTime : periodStart);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(periodStart);
            end.set(Calendar.DAY_OF_MONTH, 1);
            end.add(Calendar.MONTH, 1);
            end.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), end.getActualMaximum(Calendar.DAY_OF_MONTH)));
            return end.getTimeInMillis();
        }
    }

    private static PlanManager instance = null;

    private final SparseArray<PlanInfo> plans = new SparseArray<PlanInfo>();

    private PlanManager()
    {
        reload();
    }

    public static synchronized PlanManager getInstance()
    {
        if (instance == null)
        {
            instance = new PlanManager();
        }
        return instance;
    }

    public synchronized void reload()
    {
        plans.clear();
        Cursor cursor = Database.query("plan_mode", null);
        if (cursor == null)
        {
            return;
        }
        try
        {
            while (cursor.moveToNext())
            {
                PlanInfo plan = new PlanInfo();
                plan.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                plan.networkType = cursor.getInt(cursor.getColumnIndexOrThrow("network_type"));
                plan.configured = cursor.getInt(cursor.getColumnIndexOrThrow("configured")) == 1;
                plan.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
                plan.unlimited = cursor.getInt(cursor.getColumnIndexOrThrow("unlimited")) == 1;
                plan.bucketSize = cursor.getLong(cursor.getColumnIndexOrThrow("bucket_size"));
                plan.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
                plan.intervalType = cursor.getInt(cursor.getColumnIndexOrThrow("interval_type"));
                plan.intervalHours = cursor.getInt(cursor.getColumnIndexOrThrow("interval_hours"));
                plan.usedOffset = cursor.getLong(cursor.getColumnIndexOrThrow("used_offset"));
                plan.offsetStart = cursor.getLong(cursor.getColumnIndexOrThrow("offset_start"));
                plans.put(plan.id, plan);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public synchronized PlanInfo getPlan(int planId)
    {
        return plans.get(planId);
    }

    /** The plan of a network type (NetworkType ordinal). */
    public synchronized PlanInfo getPlanFor(int networkType)
    {
        return plans.get(2 * networkType + 1);
    }

    /** With more than one plan set up, an app record counts for each of them. */
    public synchronized boolean requiresOverlap()
    {
        int configured = 0;
        for (int i = 0; i < plans.size(); i++)
        {
            if (plans.valueAt(i).configured)
            {
                configured++;
            }
        }
        return configured > 1;
    }
}
