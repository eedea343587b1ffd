package com.velnovel.android.mdm.usage;

import android.content.ContentResolver;

import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.types.UsageColumns;

import java.util.List;

/**
 * The usage reading of a network type's plan: valid when a plan is set up, with the bytes used in
 * its current period.
 */
public class UsageMeter
{
    public boolean valid;
    public long bytesUsed;
    /** Bytes used in the plan's current period (bytesUsed). */
    public long used;
    /** The first alert amount set for the type, in bytes (none: Long.MAX_VALUE). */
    public long warningThreshold = Long.MAX_VALUE;
    /** The plan's bucket and the part of it used; null without a plan. */
    public Quota quota;
    public Limits plan = new Limits();

    /** A plan's bucket (-1: unlimited) and the bytes used in its period. */
    public static class Quota
    {
        long bucket;
        long used;

        /** The bytes used within the bucket. */
        public long usedBytes()
        {
            return isUnlimited() ? used : Math.min(used, bucket);
        }

        /** More was used than the bucket holds. */
        public boolean hasOverage()
        {
            return !isUnlimited() && used > bucket;
        }

        public boolean isUnlimited()
        {
            return bucket < 0;
        }
    }

    /** The amounts the usage is measured against: the bucket (totalLimit) and the limit all the usage counts towards (wifiLimit). */
    public static class Limits
    {
        public long totalLimit;
        public long wifiLimit;
    }

    public static UsageMeter query(ContentResolver resolver, NetworkType type, boolean reload)
    {
        UsageMeter meter = new UsageMeter();
        Plan plan = PlanController.getPlan(resolver, type, reload);
        if (plan != null)
        {
            meter.valid = true;
            meter.bytesUsed = plan.getDataUsed();
            meter.used = meter.bytesUsed;
            meter.quota = new Quota();
            meter.quota.bucket = plan.getBucketSize();
            meter.quota.used = meter.used;
            meter.plan.totalLimit = plan.getBucketSize();
            meter.plan.wifiLimit = plan.getBucketSize();
            List<NotifThresholdDao.NotifThreshold> thresholds = NotifThresholdDao.load(resolver, type);
            for (int i = 0; thresholds != null && i < thresholds.size(); i++)
            {
                NotifThresholdDao.NotifThreshold threshold = thresholds.get(i);
                if (threshold.bytes >= 0 && (threshold.limitType != UsageColumns.PERCENT || plan.hasBucketLimit()))
                {
                    long bytes = threshold.limitType == UsageColumns.PERCENT ? plan.getBucketSize() * threshold.bytes / 100 : threshold.bytes;
                    meter.warningThreshold = Math.min(meter.warningThreshold, bytes);
                }
            }
        }
        return meter;
    }
}
