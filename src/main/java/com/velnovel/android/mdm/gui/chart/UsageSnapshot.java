package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;

import com.velnovel.android.mdm.usage.UsageMeter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * A network type's usage of its plan's current period as the phone's progress page shows it: the
 * meter, whether the plan is unlimited, the bytes used, the bucket (total), what went over it
 * (overage) and the used share of the bucket (percent, a fraction; for Wi-Fi the share of the
 * period's data that went over Wi-Fi).
 */
public class UsageSnapshot
{
    public UsageMeter meter;
    public boolean unlimited;
    public long overage;
    public long used;
    public long total;
    public float percent;

    /** data: the page's summary of the plan period (for Wi-Fi, of its plan or else the calendar month), which gives Wi-Fi its share. */
    public static UsageSnapshot query(ContentResolver resolver, NetworkType type, SummaryData data)
    {
        UsageSnapshot snapshot = new UsageSnapshot();
        snapshot.meter = UsageMeter.query(resolver, type, false);
        snapshot.used = snapshot.meter.used;
        snapshot.unlimited = snapshot.meter.quota == null || snapshot.meter.quota.isUnlimited();
        if (!snapshot.unlimited)
        {
            snapshot.total = snapshot.meter.plan.totalLimit;
            snapshot.overage = Math.max(0, snapshot.used - snapshot.total);
            snapshot.percent = snapshot.total > 0 ? (float) snapshot.used / snapshot.total : 0f;
        }
        if (type == NetworkType.WIFI)
        {
            long all = data.getUsed(NetworkType.HOME) + data.getUsed(NetworkType.ROAMING) + data.getUsed(type);
            snapshot.percent = all > 0 ? (float) data.getUsed(type) / all : 0f;
        }
        return snapshot;
    }
}
