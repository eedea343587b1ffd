package com.velnovel.android.mdm.usage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.monitor.PlanManager;

/**
 * The legacy engine's usage of each network type (home, roaming, Wi-Fi) in its plan's current
 * period, from mbm.db's usage rows, and the alert state of the plans: thresholds passed, usage over
 * the plan's limit. MdmService's notification and WIDGET_UPDATE broadcast show it.
 */
public class UsageNotifier
{
    /** Where the current period stands, in hours. */
    public static class Period
    {
        public int hoursLeft;
        public int daysLeft;
        public int hoursIn;
        public int hoursInCycle;
    }

    /** One network type's usage in its period. */
    public static class Usage
    {
        public long    consumed;
        public long    limit;
        public boolean unlimited;
        public Period  period = new Period();
    }

    private final Usage[] usage = { new Usage(), new Usage(), new Usage() };
    private final boolean[] over = new boolean[3];
    private final long[] periodStart = new long[3];
    private boolean thresholdReached = false;
    private boolean newThreshold = false;
    private boolean overLimit = false;
    private boolean newOverLimit = false;
    private Intent operatorIntent = null;

    /** Computes the usage and alert state again; false while the database is closed. */
    public synchronized boolean refresh(Context context)
    {
        Database database = Database.getInstance();
        if (!Database.isOpen())
        {
            return false;
        }
        PlanManager plans = PlanManager.getInstance();
        plans.reload();
        long now = System.currentTimeMillis();
        thresholdReached = false;
        newThreshold = false;
        boolean anyOver = false;
        boolean anyNewOver = false;
        for (int type = 0; type < usage.length; type++)
        {
            PlanManager.PlanInfo plan = plans.getPlanFor(type);
            if (plan == null)
            {
                continue;
            }
            long start = plan.getPeriodStart(now);
            long end = plan.getPeriodEnd(start);
            Usage item = usage[type];
            // The typed figure counts only in the period it was typed for.
            item.consumed = Database.getUsage(type, start, end)
                    + (plan.offsetStart >= start && plan.offsetStart < end ? plan.usedOffset : 0);
            item.limit = plan.bucketSize;
            item.unlimited = plan.unlimited;
            item.period.hoursInCycle = (int) ((end - start) / 3600000L);
            item.period.hoursIn = (int) ((now - start) / 3600000L);
            item.period.hoursLeft = item.period.hoursInCycle - item.period.hoursIn;
            item.period.daysLeft = item.period.hoursLeft / 24;
            periodStart[type] = start;
            checkThresholds(plan, item, start);
            if (!plan.configured)
            {
                over[type] = false;
                continue;
            }
            // An over-limit acknowledged in this period alerts no more.
            boolean isOver = !plan.unlimited && item.limit > 0 && item.consumed > item.limit
                    && !String.valueOf(start).equals(database.getString("over_limit_ack_" + type));
            anyNewOver |= isOver && !over[type];
            over[type] = isOver;
            anyOver |= isOver;
        }
        overLimit = anyOver;
        newOverLimit = anyNewOver;
        return true;
    }

    private void checkThresholds(PlanManager.PlanInfo plan, Usage item, long start)
    {
        Cursor cursor = Database.query("thresholds", "plan_id = ? AND value >= 0", String.valueOf(plan.id));
        try
        {
            while (cursor.moveToNext())
            {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                long value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
                boolean percent = cursor.getInt(cursor.getColumnIndexOrThrow("limit_type")) == 0;
                int reached = cursor.getLong(cursor.getColumnIndexOrThrow("reached_period")) == start
                        ? cursor.getInt(cursor.getColumnIndexOrThrow("reached")) : 0;
                boolean passed = percent ? !plan.unlimited && item.limit > 0 && item.consumed * 100 >= value * item.limit
                        : item.consumed >= value;
                if (passed && reached == 0)
                {
                    ContentValues row = new ContentValues();
                    row.put("reached", 1);
                    row.put("reached_period", start);
                    Database.update("thresholds", row, "_id = ?", String.valueOf(id));
                    reached = 1;
                    newThreshold = true;
                }
                thresholdReached |= reached == 1;
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public synchronized Usage[] getUsage()
    {
        return usage;
    }

    public synchronized boolean isThresholdReached()
    {
        return thresholdReached;
    }

    public synchronized boolean isOverLimit()
    {
        return overLimit;
    }

    /** A threshold was passed in the last refresh. */
    public synchronized boolean hasNewThreshold()
    {
        return newThreshold;
    }

    /** A plan went over its limit in the last refresh. */
    public synchronized boolean hasNewOverLimit()
    {
        return newOverLimit;
    }

    /** THRESHOLD_CLEAR: the passed thresholds no longer alert in this period. */
    public synchronized void acknowledgeThreshold()
    {
        ContentValues row = new ContentValues();
        row.put("reached", 2);
        Database.update("thresholds", row, "reached = 1");
        thresholdReached = false;
        newThreshold = false;
    }

    /** THRESHOLD_CLEAR without ignore_over_limit: the plans over their limit alert no more in this period. */
    public synchronized void acknowledgeOverLimit()
    {
        Database database = Database.getInstance();
        for (int type = 0; type < over.length; type++)
        {
            if (over[type] && Database.isOpen())
            {
                database.setString("over_limit_ack_" + type, String.valueOf(periodStart[type]));
            }
            over[type] = false;
        }
        overLimit = false;
        newOverLimit = false;
    }

    /** The operator's network and name, and the intent its notification opens (null: none). */
    public synchronized void update(int network, String operator, Intent intent)
    {
        operatorIntent = intent;
    }

    public synchronized Intent getOperatorIntent()
    {
        return operatorIntent;
    }

    /** Shows the usage of the given network type (0 home) in the notification's views. */
    public void fillNotification(Context context, int index, RemoteViews views, Usage[] usage, int roamingEnabled, int wifiEnabled)
    {
        Usage item = usage[index];
        String used = Formatter.formatShortFileSize(context, item.consumed);
        views.setTextViewText(R.id.mobile_text_data, item.unlimited || item.limit <= 0
                ? context.getString(R.string.legacy_notif_used, used)
                : context.getString(R.string.legacy_notif_used_of, used, Formatter.formatShortFileSize(context, item.limit)));
        views.setTextViewText(R.id.mobile_text_days_left,
                context.getResources().getQuantityString(R.plurals.legacy_notif_days_left, item.period.daysLeft, item.period.daysLeft));
        views.setProgressBar(R.id.progress_bar_normal_mobile, 100,
                item.unlimited || item.limit <= 0 ? 0 : (int) Math.min(100, item.consumed * 100 / item.limit), false);
    }
}
