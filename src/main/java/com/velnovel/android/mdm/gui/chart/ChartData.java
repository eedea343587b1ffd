package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;
import android.database.Cursor;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * The device's usage of a period split into bars: a local day per bar for a month, six hours of the
 * local day for a week, an hour for a day or an hour, and for a plan period hours up to 24 hours,
 * else local days. rangeSize is the number of bars.
 */
public class ChartData extends DataModel
{
    public Granularity granularity;
    public int rangeSize;
    public BillingPeriod startPeriod;
    /** Hours per bar. */
    int barHours;
    /** Bytes per network type (ordinal) and bar. */
    long[][] bytes = new long[NetworkTypes.networkTypeCount][0];

    /** A new, empty instance of the same kind, filled by query(). */
    protected ChartData newInstance()
    {
        return new ChartData();
    }

    @Override
    public DataModel query(ContentResolver resolver, BillingPeriod time, Granularity granularity, Plan plan,
            NetworkType area)
    {
        ChartData data = newInstance();
        data.granularity = granularity;
        data.selectPeriod(time, granularity, plan);
        data.startPeriod = data.periodStart;
        int hours = data.periodHours();
        if (hours > 24 || granularity == Granularity.WEEK)
        {
            // Whole local days: a daylight-saving change makes no extra or missing day or six-hour bar.
            hours = (int) ((local(data.periodEnd.getTimeMillis()) - local(data.periodStart.getTimeMillis()) + 3600000L - 1) / 3600000L);
        }
        data.barHours = granularity == Granularity.WEEK ? 6 : (granularity == Granularity.MONTH || hours > 24) ? 24 : 1;
        // One-hour bars are real hours, as their rows are placed: a 25-hour day has 25 bars.
        data.rangeSize = data.barHours == 1 ? data.periodHours() : (hours + data.barHours - 1) / data.barHours;
        data.bytes = new long[NetworkTypes.networkTypeCount][data.rangeSize];
        Cursor c = data.queryUsage(resolver, false);
        if (c != null)
        {
            try
            {
                long start = data.barHours == 1 ? data.periodStart.getTimeMillis() : local(data.periodStart.getTimeMillis());
                while (c.moveToNext())
                {
                    int type = c.getInt(0);
                    if (area != null && type != area.ordinal())
                    {
                        continue;
                    }
                    // Day and six-hour bars count local hours, so a daylight-saving change keeps usage in its own day.
                    long rowStart = data.barHours == 1 ? c.getLong(1) : local(c.getLong(1));
                    int bar = (int) ((rowStart - start) / (3600000L * data.barHours));
                    if (type >= 0 && type < data.bytes.length && bar >= 0 && bar < data.rangeSize)
                    {
                        data.bytes[type][bar] += c.getLong(3);
                    }
                }
            }
            finally
            {
                c.close();
            }
        }
        return data;
    }

    public int getCount()
    {
        return rangeSize;
    }

    /** The largest stacked total of a bar. */
    public double getMaxBytes()
    {
        long max = 0;
        for (int i = 0; i < rangeSize; i++)
        {
            long total = 0;
            for (long[] type : bytes)
            {
                total += type[i];
            }
            max = Math.max(max, total);
        }
        return max;
    }

    public long getBytes(NetworkType type, int index)
    {
        return bytes[type.ordinal()][index];
    }

    /** The type's usage over the whole period. */
    public long getUsage(NetworkType type)
    {
        long total = 0;
        for (long b : bytes[type.ordinal()])
        {
            total += b;
        }
        return total;
    }

    /** Start of the bar at the index. */
    public BillingPeriod getPeriod(int index)
    {
        BillingPeriod period = new BillingPeriod(startPeriod.getTimeMillis());
        int days = barHours == 1 ? 0 : index * barHours / 24;
        period.addDays(days);
        period.addHours(index * barHours - days * 24);
        return period;
    }

    /** The time as the local clock reads it, in milliseconds. */
    private static long local(long time)
    {
        return time + java.util.TimeZone.getDefault().getOffset(time);
    }
}
