package com.velnovel.android.mdm.model;

import com.velnovel.android.mdm.data.BillingPeriod;

/**
 * A data plan of one network type: bucket (-1 unlimited), start, interval (1 hourly, 2 daily,
 * 3 weekly, 4 monthly, -1 one-time; hours for the non-monthly ones), type and data used.
 */
public class Plan
{
    private final long bucketSize;
    private final BillingPeriod startDate;
    private final int intervalType;
    private final int intervalHours;
    private final int type;
    private final long dataUsed;
    boolean active = true;

    public Plan(long bucketSize, BillingPeriod startDate, int intervalType, int intervalHours, int type, long dataUsed)
    {
        this.bucketSize = bucketSize;
        this.startDate = startDate;
        this.intervalType = intervalType;
        this.intervalHours = intervalHours;
        this.type = type;
        this.dataUsed = dataUsed;
    }

    public BillingPeriod getStartDate()
    {
        return startDate;
    }

    public int getIntervalType()
    {
        return intervalType;
    }

    public int getIntervalHours()
    {
        return intervalHours;
    }

    public boolean isUnlimited()
    {
        return bucketSize < 0;
    }

    public long getBucketSize()
    {
        return bucketSize;
    }

    public long getDataUsed()
    {
        return dataUsed;
    }

    public boolean isRecurring()
    {
        return intervalType != -1;
    }

    public boolean hasBucketLimit()
    {
        return bucketSize >= 0;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /** The plan's period type as the screens compare it (4 monthly). */
    public int getType()
    {
        return intervalType;
    }

    @Override
    public String toString()
    {
        return "Plan[bucket=" + bucketSize + ", start=" + (startDate == null ? null : startDate.getTimeMillis()) + ", intervalType="
                + intervalType + ", intervalHours=" + intervalHours + ", type=" + type + ", used=" + dataUsed + "]";
    }
}
