package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.util.Calendar;

/**
 * Usage data a gui screen shows for a selected time, granularity, plan and area. query() reads the
 * legacy engine's hourly usage rows (content provider path "usage") and returns the filled data.
 */
public abstract class DataModel
{
    public static final Uri USAGE_URI = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage");
    public static final Uri APP_LIST_URI = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/app_list");

    /** The device total's uid in the usage rows. */
    static final int DEVICE_UID = -1;

    private static final long HOUR = 3600000L;

    /** Start of the period shown (inclusive). */
    public BillingPeriod periodStart;
    /** End of the period shown (exclusive). */
    public BillingPeriod periodEnd;

    public abstract DataModel query(ContentResolver resolver, BillingPeriod time, Granularity granularity,
            Plan plan, NetworkType area);

    /**
     * Sets periodStart/periodEnd to the period of the granularity that holds the time: its calendar
     * month, week, day or hour, or the plan's period for MOBILE/ROAMING (a month without a plan).
     */
    protected final void selectPeriod(BillingPeriod time, Granularity granularity, Plan plan)
    {
        long now = time == null ? System.currentTimeMillis() : time.getTimeMillis();
        if ((granularity == Granularity.MOBILE || granularity == Granularity.ROAMING) && plan != null)
        {
            periodStart = PlanController.alignToPlan(new BillingPeriod(now), plan.getStartDate(), plan.getIntervalType(),
                    plan.getIntervalHours());
            periodEnd = PlanController.getPlanEnd(periodStart, plan.getStartDate(), plan.getIntervalType(), plan.getIntervalHours());
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int field = Calendar.HOUR_OF_DAY;
        if (granularity != Granularity.HOUR)
        {
            c.set(Calendar.HOUR_OF_DAY, 0);
            field = Calendar.DAY_OF_MONTH;
            if (granularity == Granularity.WEEK)
            {
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                if (c.getTimeInMillis() > now)
                {
                    c.add(Calendar.WEEK_OF_YEAR, -1);
                }
                field = Calendar.WEEK_OF_YEAR;
            }
            else if (granularity != Granularity.DAY)
            {
                c.set(Calendar.DAY_OF_MONTH, 1);
                field = Calendar.MONTH;
            }
        }
        periodStart = new BillingPeriod(c.getTimeInMillis());
        c.add(field, 1);
        periodEnd = new BillingPeriod(c.getTimeInMillis());
    }

    /** Length of the period in whole hours. */
    protected final int periodHours()
    {
        return (int) ((periodEnd.getTimeMillis() - periodStart.getTimeMillis() + HOUR - 1) / HOUR);
    }

    /**
     * Reads the usage rows of the period: uid DEVICE_UID for the device totals, else the apps'
     * rows. Columns: network_type, start_time, uid, bytes.
     */
    protected final Cursor queryUsage(ContentResolver resolver, boolean apps)
    {
        return resolver.query(USAGE_URI, new String[] { "network_type", "start_time", "uid", "rx_bytes + tx_bytes" },
                (apps ? "uid <> ?" : "uid = ?") + " AND start_time >= ? AND start_time < ?",
                new String[] { String.valueOf(DEVICE_UID), String.valueOf(periodStart.getTimeMillis()),
                        String.valueOf(periodEnd.getTimeMillis()) },
                "start_time");
    }
}
