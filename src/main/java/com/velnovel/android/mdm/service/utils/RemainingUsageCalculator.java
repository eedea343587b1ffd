/*
 * Computes how much of a plan's usage limit is left over from the previous period, caching each
 * result by plan and period pair. Only plans that are not shared and are configured, rollover and
 * recurring can get a nonzero value. For such a plan it finds the current and previous period
 * starts, sums non-zero-rated data usage over the previous period, adds the plan's adjustment at
 * that period's end, and returns the limit minus that sum, floored at zero. The cache is a static
 * Hashtable shared by every caller and is never cleared here.
 */
package com.velnovel.android.mdm.service.utils;

import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import app.plan.PlanConfigLoader;
import app.plan.PlanController;
import app.hibernation.Logger;
import plans.Plan;
import app.db.upgrade.PersistentStoreManager;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public final class RemainingUsageCalculator {

    // region Fields

    /**
     * The key is the planId, the previous period start and the current period
     * start, separated by '|' characters.
     */
    public static final Hashtable<String, Long> cache = new Hashtable<String, Long>();


    // endregion


    // region Public methods

    public static long getRemainingUsage(Plan plan)
    {
        // Uses the wall clock; the other overload takes an explicit time so any moment can be
        // evaluated.
        return getRemainingUsage(plan, System.currentTimeMillis());
    }


    public static long getRemainingUsage(Plan plan, long currentTimeInMillis)
    {
        // Stays 0 when the plan fails the checks or no build is needed, and such zeros are not
        // cached, so the checks run again on the next call.
        long result = 0;

        if(!plan.getIsShared() &&
            plan.getIsConfigured() &&
            plan.getIsRollover() &&
            plan.getIsRecurring())
        {
            Date currentDate = new Date(currentTimeInMillis);
            // If periods start at midnight on the first of each month, a time on 15 March gives 1
            // March, and one second earlier, the last second of February, clamps to 1 February.
            long currentPeriodStartDateInMillis = plan.clampToPeriodBoundary(currentDate, PeriodBoundary.StartBoundary).getTime();

            // Gets a time one second before the period start, and clamps it to the
            // start of the period.  Which will give us a the start date of the
            // period before the current period.
            long previousPeriodStartDateInMillis = plan.clampToPeriodBoundary(
                    new Date(currentPeriodStartDateInMillis - 1000),
                    PeriodBoundary.StartBoundary).getTime();

            // For plan 7 the key reads 7|previous start|current start, so a new period always
            // misses the cache and computes afresh.
            String key = String.format("%d|%d|%d", plan.getId(), previousPeriodStartDateInMillis, currentPeriodStartDateInMillis);

            // Check the cache.
            Long remainingUsageValue = cache.get(key);
            // A cached zero is returned as is, without the checks below.
            if(remainingUsageValue == null)
            {
                boolean shouldBuildCache = false;
                Date domRolloverAdjusted = plan.getUsageLimitAdjustmentDate();
                // Without an adjustment date, a build happens only when the earliest stored data
                // usage for this plan is nonzero and earlier than the previous period's start.
                if(domRolloverAdjusted == null)
                {
                    PlanController.getInstance();
                    List<PlanConfig> planConfigList = Arrays.asList((PlanConfig)plan);
                    if(planConfigList == null)
                    {
                        planConfigList = PlanConfigLoader.loadPlanConfigs();
                    }
                    Date earliestUsageDate = PersistentStoreManager.getInstance()
                            .fetchEarliestUsageDate(planConfigList, UsageCategoryEnum.Data);
                    long start = earliestUsageDate.getTime();
                    // An earliest time of 0 counts as no recorded usage.
                    if( (start != 0) && (start < previousPeriodStartDateInMillis) )
                    {
                        shouldBuildCache = true;
                    }
                }
                else if(domRolloverAdjusted.getTime() < currentPeriodStartDateInMillis)
                {
                    // With an adjustment date, any date before the current period start is enough
                    // to build.
                    shouldBuildCache = true;
                }

                if(shouldBuildCache)
                {
                    PlanController.getInstance();
                    // Usage is fetched for this one plan only.
                    List<PlanConfig> planConfigList = Arrays.asList((PlanConfig)plan);
                    UsageCategoryEnum usageCategory = UsageCategoryEnum.Data;
                    long currentPeriodUsage;
                    switch(usageCategory)
                    {
                        case Data:
                            // Totals data usage between the previous and current period starts,
                            // leaving out zero-rated usage.
                            currentPeriodUsage = PersistentStoreManager.getInstance().fetchTotalUsage(
                                    previousPeriodStartDateInMillis,
                                    currentPeriodStartDateInMillis,
                                    usageCategory,
                                    UsageFilterEnum.NonZeroRatedOnly,
                                    planConfigList);
                            break;
                        default:
                            Logger.warn("SyncPhoenixController", "SDK currently only supports Data");
                            currentPeriodUsage = 0;
                            break;
                    }


                    // Adjust
                    long adjustment = plan.getPlanAdjustmentValueAtTime(new Date(currentPeriodStartDateInMillis - 1000L));
                    // The adjustment is read one second before the current period starts, at the
                    // end of the previous period, and a negative value lowers the counted usage.
                    currentPeriodUsage += adjustment;

                    // A limit of 5000 with usage 3000 and adjustment 500 gives 1500; usage above
                    // the limit gives 0 rather than a negative value.
                    result = Math.max(0,  plan.getUsageLimit() - currentPeriodUsage);

                    // Cache it!
                    cache.put(key, result);

                }
            }
            else
            {
                result = remainingUsageValue.longValue();
            }
        }
        return result;
    }


    // endregion
}
