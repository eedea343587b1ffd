package com.velnovel.android.mdm.gui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.NetworkTypes.Period;

import java.util.List;

/**
 * The texts of the plan overview: a plan's usage, the Wi-Fi counting period and an area's alerts.
 */
public class PlanTextFormatter
{
    /** "x of y used", "x used, no limit", or "Not set" without a plan. */
    public static String formatUsage(Plan plan, Context context)
    {
        if (plan == null)
        {
            return context.getString(StringIds.planNotSet);
        }
        String used = DataFormatter.formatBytes(context, Math.max(plan.getDataUsed(), 0), true);
        if (plan.isUnlimited())
        {
            return context.getString(StringIds.planUsageUnlimited, used);
        }
        return context.getString(StringIds.planUsage, used, DataFormatter.formatBytes(context, plan.getBucketSize(), true));
    }

    /** The period Wi-Fi data is counted by. */
    public static String formatSummary(Resources resources, ContentResolver resolver)
    {
        Period period = SettingsStore.getPlanPeriod(resolver);
        return resources.getString(period == Period.BILLING_DAY ? StringIds.billingDay : StringIds.calendarMonth);
    }

    /** How many of the area's alerts are set, or that the area is not counted. */
    public static String formatStatus(NetworkType type, Context context, ContentResolver resolver)
    {
        if (type != NetworkType.HOME && !PlanController.isEnabled(resolver, type))
        {
            return context.getString(StringIds.areaOff);
        }
        int count = 0;
        List<NotifThresholdDao.NotifThreshold> thresholds = NotifThresholdDao.load(resolver, type);
        if (thresholds != null)
        {
            for (NotifThresholdDao.NotifThreshold threshold : thresholds)
            {
                if (threshold.bytes >= 0)
                {
                    count++;
                }
            }
        }
        return count == 0 ? context.getString(StringIds.alertsNone) : context.getString(StringIds.alertsCount, count);
    }
}
