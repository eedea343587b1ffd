package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;
import android.database.Cursor;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.util.HashSet;
import java.util.Set;

/**
 * Each area's usage of the period against its plan's limit, and how many apps used it. area is
 * the selected area (null: all areas).
 */
public class SummaryData extends DataModel
{
    public static final class AreaData
    {
        public long used;
        /** The plan's bucket in bytes, -1 when unlimited or without a plan. */
        public long limit = -1;
        public Plan plan;
        /** The plan's typed data used that no usage row holds, when the period shown holds the start of the plan period it was typed for. */
        public long typed;
        /** Number of apps that used the area. */
        int count;
    }

    public NetworkType area;
    private boolean queried;
    private final AreaData[] areas = new AreaData[NetworkTypes.networkTypeCount];

    public SummaryData()
    {
        for (int i = 0; i < areas.length; i++)
        {
            areas[i] = new AreaData();
        }
    }

    @Override
    public DataModel query(ContentResolver resolver, BillingPeriod time, Granularity granularity, Plan plan,
            NetworkType area)
    {
        SummaryData data = new SummaryData();
        data.area = area;
        data.selectPeriod(time, granularity, plan);
        for (NetworkType type : NetworkType.values())
        {
            AreaData a = data.areas[type.ordinal()];
            a.plan = PlanController.getPlan(resolver, type, false);
            if (a.plan != null && !a.plan.isUnlimited())
            {
                a.limit = a.plan.getBucketSize();
            }
            BillingPeriod since = a.plan == null ? null : PlanController.alignToPlan(new BillingPeriod(System.currentTimeMillis()),
                    a.plan.getStartDate(), a.plan.getIntervalType(), a.plan.getIntervalHours());
            if (since != null && !since.isBefore(data.periodStart) && since.isBefore(data.periodEnd))
            {
                a.typed = a.plan.getDataUsed() - PlanController.countUsage(resolver, type, since.getTimeMillis(), PlanController.getPlanEnd(since,
                        a.plan.getStartDate(), a.plan.getIntervalType(), a.plan.getIntervalHours()).getTimeMillis());
            }
        }
        Cursor c = data.queryUsage(resolver, false);
        if (c != null)
        {
            data.queried = true;
            try
            {
                while (c.moveToNext())
                {
                    if (c.getInt(0) >= 0 && c.getInt(0) < data.areas.length)
                    {
                        data.areas[c.getInt(0)].used += c.getLong(3);
                    }
                }
            }
            finally
            {
                c.close();
            }
        }
        c = data.queryUsage(resolver, true);
        if (c != null)
        {
            try
            {
                Set<String> seen = new HashSet<String>();
                while (c.moveToNext())
                {
                    if (c.getLong(3) > 0 && c.getInt(0) >= 0 && c.getInt(0) < data.areas.length
                            && seen.add(c.getInt(0) + ":" + c.getInt(2)))
                    {
                        data.areas[c.getInt(0)].count++;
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

    public boolean hasData()
    {
        return queried;
    }

    public AreaData getAreaData(NetworkType type)
    {
        return areas[type.ordinal()];
    }

    public long getCount(NetworkType type)
    {
        return areas[type.ordinal()].count;
    }

    public long getUsed(NetworkType type)
    {
        return areas[type.ordinal()].used;
    }

    public long getLimit(NetworkType type)
    {
        return areas[type.ordinal()].limit;
    }

    public Plan getPlan(NetworkType type)
    {
        return areas[type.ordinal()].plan;
    }
}
