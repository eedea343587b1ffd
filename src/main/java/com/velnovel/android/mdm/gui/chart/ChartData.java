package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;
import android.database.Cursor;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * The device's usage of a period split into bars: a day per bar for a month, six hours for a week,
 * an hour for a day or an hour, and for a plan period hours up to 24 hours, else days. rangeSize
 * is the number of bars.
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
        data.barHours = granularity == Granularity.WEEK ? 6 : (granularity == Granularity.MONTH || hours > 24) ? 24 : 1;
        data.rangeSize = (hours + data.barHours - 1) / data.barHours;
        data.bytes = new long[NetworkTypes.networkTypeCount][data.rangeSize];
        Cursor c = data.queryUsage(resolver, false);
        if (c != null)
        {
            try
            {
                long start = data.periodStart.getTimeMillis();
                while (c.moveToNext())
                {
                    int type = c.getInt(0);
                    if (area != null && type != area.ordinal())
                    {
                        continue;
                    }
                    int bar = (int) ((c.getLong(1) - start) / (3600000L * data.barHours));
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
        period.addHours(index * barHours);
        return period;
    }
}
