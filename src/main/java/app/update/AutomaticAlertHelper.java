/*
 * Keeps the automatic usage alert rules of a plan in step with it: plan limit, 90% and 80%
 * thresholds, forecast, daily allowance and a billing-cycle summary timed to the period end. Each
 * rule is found by a name built from the plan and a rule type through fetchOrCreateAlertRule,
 * filled in, and stored by saveAlertRule. A threshold of -1 marks an unlimited plan, and
 * deleteAlertIfPlanIsUnlimited then removes the stored rule instead. Shared plans go through the
 * VelraNex rule classes, store calls and device; other plans use PlanConfig and AlertRule.
 * lastCheckDate links the daily rebuild to the same-day check.
 */
package app.update;

import android.os.PersistableBundle;

import storage.AlertRuleStore;
import app.db.upgrade.PersistentStoreManager;
import engine.EngineContext;
import app.hibernation.Logger;
import app.velranex.VelraNexManager;

import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.RuleTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import plans.Plan;
import plans.UsageRule;
import provider.ForecastUtil;

public final class AutomaticAlertHelper {
    /**
     * These fields are typed Object. Methods cast them to AlertRuleStore, VelraNexManager and
     * Date, so they work only while the fields hold those types.
     */
    public Object alertRuleStore;
    /**
     * Read only for shared plans, where getTotalUsage and getUsageLimitForMyDevice cast it to
     * VelraNexManager to reach the device and its per-device limit.
     */
    public Object usageService;

    /**
     * Time of the last daily-rule rebuild: written only by createOrUpdateDailyAlertRule and
     * compared by calendar day in createOrUpdateDailyAlertIfNewDay.
     */
    public Object lastCheckDate;
    public Object settings;

    /**
     * Copies four bundle strings under fixed keys into the fields, each null when its key is
     * absent; a null bundle leaves every field null.
     */
    public AutomaticAlertHelper(PersistableBundle bundle) {
        if (bundle != null) {
            this.usageService =  bundle.getString("new_version_title_name");
            this.alertRuleStore =  bundle.getString("new_version_description_name");
            this.lastCheckDate =  bundle.getString("background_color_name");
            this.settings =  bundle.getString("default_notification_icon_name");
        }
    }

    public AutomaticAlertHelper(VelraNexManager usageService, PersistentStoreManager alertRuleStore, EngineContext settings) {
        this.usageService = usageService;
        this.alertRuleStore = alertRuleStore;
        // Starting at the epoch puts the last check on a different calendar day, so the first
        // createOrUpdateDailyAlertIfNewDay call for a non-shared plan builds the daily rule.
        this.lastCheckDate = new Date(0);
        this.settings = settings;
    }

    /**
     * Rebuilds the daily rule when today differs from the day of the last rebuild, using the
     * default time zone of Calendar. For example, a last check at 23:50 on one day and a call at
     * 00:10 the next day differ in day of year, so the rule is rebuilt; the true passed on enables
     * the rule only if it is new.
     */
    public final void createOrUpdateDailyAlertIfNewDay(Plan planConfig) {
        Date now = new Date();
        Date lastCheck = (Date) this.lastCheckDate;


        Calendar calendarLastDate = Calendar.getInstance();
        Calendar calendarNow = Calendar.getInstance();

        calendarNow.setTime(now);
        calendarLastDate.setTime(lastCheck);

        // Both fields must match: day of year alone would treat the same date in two different
        // years as the same day.
        boolean isSameDay = (calendarNow.get(Calendar.YEAR) == calendarLastDate.get(Calendar.YEAR) &&
                calendarNow.get(Calendar.DAY_OF_YEAR) == calendarLastDate.get(Calendar.DAY_OF_YEAR));

        // Shared plans are skipped here, and since lastCheckDate changes only inside
        // createOrUpdateDailyAlertRule, it is not advanced for them.
        if (!isSameDay && !planConfig.getIsShared()) {
            createOrUpdateDailyAlertRule(planConfig, now, true);
        }
    }

    public final void saveAlertRule(UsageRule alertRule, boolean isShared) {
        // Creates the rule when it has no id yet, otherwise updates it
        if (alertRule.getId() != 0) {
            // isShared picks both the store call and the cast, so it must agree with the rule's
            // class or the cast throws ClassCastException.
            if (isShared) {
                ((AlertRuleStore)this.alertRuleStore).updateVelraNexAlertRule((VelraNexAlertRule) alertRule);
            } else {
                ((AlertRuleStore)this.alertRuleStore).updateAlertRule((AlertRule) alertRule);
            }
            Logger.d("AutomaticAlertHelper", "Updated alert rule: " + alertRule);
        } else {
            if (isShared) {
                ((AlertRuleStore)this.alertRuleStore).createVelraNexAlertRule((VelraNexAlertRule) alertRule);
            } else {
                ((AlertRuleStore)this.alertRuleStore).createAlertRule((AlertRule) alertRule);
            }
            Logger.d("AutomaticAlertHelper", "Created alert rule: " + alertRule);
        }
    }

    /**
     * Runs the automatic rules for one plan in a fixed order: plan limit, 90% threshold, then for
     * non-shared plans the daily, forecast and 80% rules, and last the billing-cycle summary.
     * Existing rules keep their enabled flag; only newly created ones take enableAlarms.
     */
    public final void createOrUpdateAllAutomaticAlertRules(Plan plan) {
        Logger.d("AutomaticAlertHelper", "createOrUpdateAllAutomaticAlertRulesForPlanConfig for planConfig: " + plan);
        // Wifi plans get no automatic rules, and any they already have are left untouched by this
        // early return.
        if (plan.getPlanModeType() == PlanModeTypeEnum.Wifi) {
            Logger.d("AutomaticAlertHelper", "Ignore automatic alerts for Wifi plans.");
            return;
        }
        Date now = new Date();

        boolean enableAlarms = true;

        boolean isActive = enableAlarms;
        {
            {
                // A stored "automatic_alerts_enabled" value overrides the default once and is then reset
                AlertRuleStore s = (AlertRuleStore) this.alertRuleStore;
                String v = s.getStringContext("automatic_alerts_enabled", "-1");
                if(!"-1".equals(v)) {
                    // Only "0" means off; any other value besides the sentinel means on. For
                    // example, a stored "0" makes the rules created in this call start disabled,
                    // while the next call reads "-1" and uses true again.
                    boolean old = !"0".equals(v);
                    s.updatePersistentContext("automatic_alerts_enabled","-1");
                    isActive = old;
                }
            }

            enableAlarms = isActive;
            Logger.d("AutomaticAlertHelper", "createOrUpdateAutomaticPlanLimitAlertRuleForPlanConfig");

            String alertRuleName = AlarmRuleType.getAlarmName(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN);
            UsageRule alertRule = this.fetchOrCreateAlertRule(plan, alertRuleName);
            // A rule with id 0 came fresh from fetchOrCreateAlertRule and is not stored yet.
            boolean shouldCreate = alertRule.getId() == 0;
            // An unlimited plan (usage limit -1) deletes any stored limit rule and skips the setup
            // below.
            boolean shouldDelete = ((deleteAlertIfPlanIsUnlimited(alertRule, plan.getUsageLimit())));
            if (!shouldDelete) {

                alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                alertRule.setRuleName(alertRuleName);
                alertRule.setPlanConfig(plan);
                alertRule.setIntervalType(plan.getIntervalType());
                alertRule.setInterval(plan.getIntervalCount());
                alertRule.setIsAlignedToPlan(true);
                // Only new rules get an enabled flag, so a flag already stored on an existing rule
                // survives every refresh.
                if (shouldCreate) {
                    alertRule.setEnabled(enableAlarms);
                }
                alertRule.setThreshold(plan.getUsageLimit());

                this.saveAlertRule(alertRule, plan.getIsShared());
            }

            Logger.d("AutomaticAlertHelper", "createOrUpdateAutomaticPlanThresholdAlertRuleForPlanConfig");

            alertRuleName = AlarmRuleType.getAlarmName(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN_THRESHOLD);
            alertRule = this.fetchOrCreateAlertRule(plan, alertRuleName);
            shouldCreate = alertRule.getId() == 0;
            shouldDelete = ((deleteAlertIfPlanIsUnlimited(alertRule, plan.getUsageLimit())));
            if (!shouldDelete) {

                alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                alertRule.setRuleName(alertRuleName);
                alertRule.setPlanConfig(plan);
                alertRule.setIntervalType(plan.getIntervalType());
                alertRule.setInterval(plan.getIntervalCount());
                alertRule.setIsAlignedToPlan(true);
                // Float product truncated to long: a limit of 1000 gives a threshold of 900.
                alertRule.setThreshold((long)(plan.getUsageLimit() * .9f));
                if (shouldCreate) {
                    alertRule.setEnabled(enableAlarms);
                }

                this.saveAlertRule(alertRule, plan.getIsShared());
            }

            // Daily, forecast and lots-of-data rules exist only for non-shared plans.
            if (!plan.getIsShared()) {
                // Also records now as lastCheckDate, so a createOrUpdateDailyAlertIfNewDay call
                // later the same day does nothing.
                this.createOrUpdateDailyAlertRule(plan, now, enableAlarms);

                Logger.d("AutomaticAlertHelper", "createOrUpdateAutomaticPlanForecastAlertRuleForPlanConfig");

                alertRuleName = AlarmRuleType.getAlarmName(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST);
                alertRule = this.fetchOrCreateAlertRule(plan, alertRuleName);
                shouldCreate = alertRule.getId() == 0;
                long usageLimitForDevice = this.getUsageLimitForMyDevice(plan, now);
                // For a non-shared plan the device limit is -1 exactly when the plan limit is -1,
                // so that is when the forecast rule is deleted.
                shouldDelete = ((deleteAlertIfPlanIsUnlimited(alertRule, usageLimitForDevice)));
                if (!shouldDelete) {

                    alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                    alertRule.setRuleName(alertRuleName);
                    alertRule.setPlanConfig(plan);
                    alertRule.setIntervalType(plan.getIntervalType());
                    alertRule.setInterval(plan.getIntervalCount());
                    alertRule.setIsAlignedToPlan(true);
                    if (shouldCreate) {
                        alertRule.setEnabled(enableAlarms);
                    }
                    long threshold = plan.getPlanAdjustmentValueAtTime(now);
                    // Adds back the adjustment that getUsageLimitForMyDevice subtracted: limit
                    // 5000 and adjustment 1000 give a device limit of 4000 and a threshold of
                    // 5000, while an adjustment of 6000 gives 0 plus 6000, so 6000.
                    alertRule.setThreshold(usageLimitForDevice + threshold);

                    this.saveAlertRule(alertRule, plan.getIsShared());
                }

                // A recurring one-day plan has the same span as the daily rule (Daily, interval
                // 1); for it the lots-of-data rule is deleted rather than built.
                boolean equalsDaily = plan.getIntervalType() == IntervalTypeEnum.Daily && plan.getIntervalCount() == 1 && plan.getIsRecurring();

                if (equalsDaily) {
                    this.deleteAutomaticAlertRule(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);
                } else {

                    Logger.d("AutomaticAlertHelper", "createOrUpdateAutomaticPlanLotsOfDataRuleForPlanConfig");
                    alertRuleName = AlarmRuleType.getAlarmName(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);
                    alertRule = this.fetchOrCreateAlertRule(plan, alertRuleName);
                    shouldCreate = alertRule.getId() == 0;
                    shouldDelete = ((deleteAlertIfPlanIsUnlimited(alertRule, plan.getUsageLimit())));
                    if (!shouldDelete) {

                        alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                        alertRule.setRuleName(alertRuleName);
                        alertRule.setPlanConfig(plan);
                        alertRule.setIntervalType(plan.getIntervalType());
                        alertRule.setInterval(plan.getIntervalCount());
                        alertRule.setIsAlignedToPlan(true);
                        // 80% of the limit, truncated: a limit of 1000 gives 800.
                        alertRule.setThreshold((long)(plan.getUsageLimit() * .8f));
                        if (shouldCreate) {
                            // A new lots-of-data rule always starts disabled, whatever
                            // enableAlarms is.
                            alertRule.setEnabled(false);
                        }

                        this.saveAlertRule(alertRule, plan.getIsShared());
                    }

                }
            }

            // Same one-day recurring test as above, recomputed because this part also runs for
            // shared plans.
            boolean equalsDaily = plan.getIntervalType() == IntervalTypeEnum.Daily && plan.getIntervalCount() == 1 && plan.getIsRecurring();

            if (equalsDaily) {
                this.deleteAutomaticAlertRule(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY);
            } else {
                Logger.d("AutomaticAlertHelper", "createOrUpdateAutomaticPlanBillingCycleSummaryForPlanConfig");

                alertRuleName = AlarmRuleType.getAlarmName(plan, AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY);
                alertRule = this.fetchOrCreateAlertRule(plan, alertRuleName);
                shouldCreate = alertRule.getId() == 0;

                shouldDelete = false;

                // An unconfigured plan loses any stored summary rule; the rule's own plan decides
                // which store call deletes it.
                if (!plan.getIsConfigured()) {
                    if (!shouldCreate) {
                        if (alertRule.getPlanConfig().getIsShared()) {
                            ((AlertRuleStore) this.alertRuleStore).deleteVelraNexAlertRule((VelraNexAlertRule) alertRule);
                        } else {
                            ((AlertRuleStore) this.alertRuleStore).deleteAlertRule((AlertRule) alertRule);
                        }
                    }

                    shouldDelete = true;
                }

                Logger.d("AutomaticAlertHelper", "deleteAlertIfPlanIsNotConfigured. shouldDelete: " + shouldDelete);
                // The || short-circuits, so an unconfigured plan never reaches
                // deleteAlertIfPlanIsUnlimited and its rule is not deleted a second time.
                shouldDelete = ((shouldDelete || deleteAlertIfPlanIsUnlimited(alertRule, plan.getUsageLimit())));
                if (!shouldDelete) {

                    // A Time rule: its threshold is the Date from TimeUtils.getPeriodEnd in epoch
                    // milliseconds, not an amount of usage.
                    alertRule.setRuleType(RuleTypeEnum.Time);
                    alertRule.setRuleName(alertRuleName);
                    alertRule.setPlanConfig(plan);
                    alertRule.setIntervalType(plan.getIntervalType());
                    alertRule.setInterval(plan.getIntervalCount());
                    alertRule.setIsAlignedToPlan(true);
                    Date planEnds = TimeUtils.getPeriodEnd(plan);
                    alertRule.setThreshold(planEnds.getTime());
                    if (shouldCreate) {
                        alertRule.setEnabled(enableAlarms);
                    }

                    this.saveAlertRule(alertRule, plan.getIsShared());
                }

            }

        }

    }

    /**
     * Sets the daily rule's threshold from the allowance left at the start of today, as
     * ForecastUtil.calculateDailyThreshold computes it, and records now in lastCheckDate even when
     * the rule ends up deleted.
     */
    public final void createOrUpdateDailyAlertRule(Plan planConfig, Date now, boolean shouldEnable) {
        Logger.d("AutomaticAlertHelper", "createOrUpdateAutomaticDailyAlertRuleForPlanConfig");
        String alertRuleName = AlarmRuleType.getAlarmName(planConfig, AlarmRuleType.AUTOMATIC_RULE_DAILY);
        UsageRule alertRule = this.fetchOrCreateAlertRule(planConfig, alertRuleName);
        boolean shouldCreate =  alertRule.getId() == 0;
        // Start of the day containing now; usage before it counts as already spent, today's usage
        // does not.
        Date midnight = TimeUtils.clampDateToIntervalBoundary(now, IntervalTypeEnum.Daily, 1, null, PeriodBoundary.StartBoundary);


        Date beginningOfCurrentPeriod = planConfig.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary);

        long velraNexUnallottedRemainingUsage = RemainingUsageCalculator.getRemainingUsage(planConfig);
        // Summed before the -1 test below, so that test sees the sum, not the device limit alone.
        long remainingUsage = this.getUsageLimitForMyDevice(planConfig, now) + velraNexUnallottedRemainingUsage;

        // if the usage limit value is not -1 aka unlimited.
        if (remainingUsage != -1) {
            long usageSoFar = this.getTotalUsage(planConfig, beginningOfCurrentPeriod.getTime(), midnight.getTime());
            // Floored at 0: with 3000 left and 1200 used since the period start, 1800 remains;
            // with 3500 used, 0.
            remainingUsage = Math.max(0, remainingUsage - usageSoFar);
        }


        Logger.d("AutomaticAlertHelper", "getRemainingUsageAtMidnightForMyDevice. result: " + remainingUsage);


        long threshold = ForecastUtil.calculateDailyThreshold(planConfig, now, remainingUsage);

        boolean shouldDelete = ((deleteAlertIfPlanIsUnlimited(alertRule, threshold)));
        if (!shouldDelete) {

            alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
            alertRule.setRuleName(alertRuleName);
            alertRule.setPlanConfig(planConfig);

            // Unlike the other rules, this one is not aligned to the plan and always uses a
            // one-day interval.
            alertRule.setIntervalType(IntervalTypeEnum.Daily);
            alertRule.setInterval(1);
            alertRule.setIsAlignedToPlan(false);
            if (shouldCreate) {
                alertRule.setEnabled(shouldEnable);
            }

            alertRule.setThreshold(threshold);

            this.saveAlertRule(alertRule, planConfig.getIsShared());
        }

        this.lastCheckDate = now;
    }

    /**
     * Returns true when the threshold is the unlimited marker -1, after deleting the rule if it is
     * stored (id not 0); callers then skip filling in and saving it. The store call is chosen by
     * the rule's own plan, not by a flag passed in.
     */
    public final boolean deleteAlertIfPlanIsUnlimited(UsageRule alertRule, long threshold) {
        boolean shouldDeleteAlarm = threshold == -1;

        if (shouldDeleteAlarm) {
            if (alertRule.getId() != 0) {
                if (alertRule.getPlanConfig().getIsShared()) {
                    ((AlertRuleStore) this.alertRuleStore).deleteVelraNexAlertRule((VelraNexAlertRule) alertRule);
                } else {
                    ((AlertRuleStore) this.alertRuleStore).deleteAlertRule((AlertRule) alertRule);
                }
            }
        }

        Logger.d("AutomaticAlertHelper", "deleteAlertIfPlanIsUnlimited. shouldDelete: " + shouldDeleteAlarm);

        return shouldDeleteAlarm;
    }

    /**
     * Deletes the named rule if stored; when fetchOrCreateAlertRule hands back a fresh instance
     * with id 0, nothing happens. Here the plan passed in, not the rule, picks the store call.
     */
    public final void deleteAutomaticAlertRule(Plan planConfig, AlarmRuleType alertRuleType) {
        Logger.d("AutomaticAlertHelper", "deleteAutomaticAlertRuleIfExist");
        String alertRuleName = AlarmRuleType.getAlarmName(planConfig, alertRuleType);

        UsageRule alertRule = this.fetchOrCreateAlertRule(planConfig, alertRuleName);

        if (alertRule.getId() != 0) {
            boolean isShared = planConfig.getIsShared();
            if (isShared) {
                ((AlertRuleStore) this.alertRuleStore).deleteVelraNexAlertRule((VelraNexAlertRule)alertRule);
            } else {
                ((AlertRuleStore) this.alertRuleStore).deleteAlertRule(((AlertRule) alertRule));
            }
        }

    }

    /**
     * Returns the stored rule with this name, or a new unsaved one with id 0. A shared plan must
     * be a VelraNexPlanConfig and gets a VelraNexAlertRule. Any other plan must be a
     * PlanConfig and gets an AlertRule.
     */
    public final UsageRule fetchOrCreateAlertRule(Plan plan, String alarmName) {
        AlertRule alertRule = null;
        VelraNexAlertRule velraNexAlertRule = null;
        Logger.d("AutomaticAlertHelper", "fetchOrCreateAlertRule for name: " + alarmName);
        boolean isShared = plan.getIsShared();

        if (isShared) {
            VelraNexPlanConfig velraNexPlanConfig = ((VelraNexPlanConfig) plan);
            velraNexAlertRule = ((AlertRuleStore) this.alertRuleStore).fetchVelraNexAlertRuleByName(velraNexPlanConfig, alarmName);
        } else {
            alertRule = ((AlertRuleStore) this.alertRuleStore).fetchAlertRuleByName((PlanConfig) plan, alarmName);
        }

        if (isShared) {
            if (velraNexAlertRule == null) {
                velraNexAlertRule = new VelraNexAlertRule();
            }

            return velraNexAlertRule;
        } else {
            if (alertRule == null) {
                alertRule = new AlertRule();
            }

            return (UsageRule) alertRule;
        }
    }

    /**
     * The averaging window starts at the start of the current period, or at the earliest usage if
     * that is later (no earliest usage: the period start).
     */
    public static Date getAveragingWindowStartDate(Plan planConfig, Date now, Date earliestUsageDate) {
        Date periodStart = planConfig.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary);
        // Example: a period starting on the 1st and earliest usage on the 10th gives a window
        // starting on the 10th; earliest usage on the 25th of the previous month gives the 1st.
        if (earliestUsageDate != null && earliestUsageDate.after(periodStart)) {
            return earliestUsageDate;
        }
        return periodStart;
    }

    /**
     * Returns what ForecastUtil.calculateForecast makes of two inputs: the average usage per
     * millisecond over the averaging window up to the end of today, and the usage total for the
     * whole current period.
     */
    public final long getForecastUsageForMyDevice(Plan planConfig) {
        Date currentDate = new Date();
        Date planConfigEarliestUsageDate;

        Date currentDateTime = TimeUtils.getEndOfDay(currentDate);

        boolean isShared = planConfig.getIsShared();
        if (!isShared) {
            // Fetch the earliest usage for the plan config
            planConfigEarliestUsageDate = ((AlertRuleStore) this.alertRuleStore).fetchEarliestUsageDate(Collections.singletonList((PlanConfig)planConfig), UsageCategoryEnum.Data);
        } else {
            // Shared plans have no earliest-usage lookup here and use the plan's start date
            // instead.
            planConfigEarliestUsageDate = planConfig.getStartDate();
        }

        Date averagingWindowStartDate = getAveragingWindowStartDate(planConfig, currentDate, planConfigEarliestUsageDate);

        Logger.d("AutomaticAlertHelper", "now: " + currentDate + ". earliestUsageDate: " + planConfigEarliestUsageDate + ". averagingWindowStartDate: " + averagingWindowStartDate);

        long totalUsageFromWindowStartDate = this.getTotalUsage(planConfig, averagingWindowStartDate.getTime(), currentDateTime.getTime());

        Logger.d("AutomaticAlertHelper", "totalUsageFromWindowStartDate: " + totalUsageFromWindowStartDate);

        // forecasting should be in based on current billing cycle values.
        Date planConfigThatHasStarted = planConfig.clampToPeriodBoundary(currentDate, PeriodBoundary.StartBoundary);
        Date currentPlanConfigEndDate = planConfig.clampToPeriodBoundary(currentDate, PeriodBoundary.EndBoundary);

        // Spans the whole current period from start to end boundary, while the window total above
        // stops at the end of today.
        long totalUsageFromPlanStartDate = this.getTotalUsage(planConfig, planConfigThatHasStarted.getTime(), currentPlanConfigEndDate.getTime());

        Logger.d("AutomaticAlertHelper", "totalUsageFromPlanStartDate: " + totalUsageFromPlanStartDate);

        // Divides by the time to the end of today, not to now: a window starting at midnight ten
        // days before today covers 11 days (950,400,000 ms), so 11,000 units average 1,000 per
        // day.
        long millisToEndDate = TimeUtils.getEndOfDay(currentDate).getTime() - averagingWindowStartDate.getTime();
        double averageUsageSoFar = 0.0D;

        // A window that does not end after it starts leaves the average at 0 instead of dividing
        // by zero or a negative span.
        if (millisToEndDate > 0) {
            averageUsageSoFar = (double) totalUsageFromWindowStartDate / millisToEndDate;
        }

        Logger.d("ForecastUtil", "Forecast. getAverageUsagePerMills timeInBetween: " +
                millisToEndDate +
                ". totalUsageTillFetchDate : " +
                totalUsageFromWindowStartDate);

        long forecastUsage = ForecastUtil.calculateForecast(planConfig, currentDate, totalUsageFromPlanStartDate, averageUsageSoFar);

        Logger.d("AutomaticAlertHelper", "getForecastUsageForMyDevice: " + forecastUsage);

        return forecastUsage;
    }

    /**
     * Usage between two epoch-millisecond bounds: shared plans count this device's usage through
     * the VelraNex store, others count Data usage that is not zero-rated for just this plan.
     */
    public final long getTotalUsage(Plan plan, long startDate, long endDate) {
        long totalUsage;
        if (plan.getIsShared()) {
            VelraNexDevice device = ((VelraNexManager) this.usageService).getDevice();
            totalUsage= (((AlertRuleStore) this.alertRuleStore).fetchTotalVelraNexUsageForDevice(startDate, endDate, device));
        } else {
            totalUsage = (((AlertRuleStore) this.alertRuleStore).fetchTotalUsage(startDate, endDate, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly,
                    Collections.singletonList((PlanConfig) plan)));
        }

        return totalUsage;
    }

    /**
     * Returns -1 for an unlimited plan; otherwise the limit minus the adjustment at currentDate,
     * floored at 0, so 5000 and 1200 give 3800 and 5000 and 6000 give 0. For a shared plan with a
     * limit, the manager's per-device limit replaces that result.
     */
    public final long getUsageLimitForMyDevice(Plan planConfig, Date currentDate) {
        long usageLimit = -1;
        long planConfigUsageLimit = planConfig.getUsageLimit();

        if (planConfigUsageLimit != -1) {
            long planConfigDelta = planConfig.getPlanAdjustmentValueAtTime(currentDate);
            usageLimit = Math.max(0, planConfigUsageLimit - planConfigDelta);

            if (planConfig.getIsShared()) {
                VelraNexManager usage = (VelraNexManager) this.usageService;
                usageLimit = usage.getUsageLimitForDevice(usage.getDevice());
            }
        }

        Logger.d("AutomaticAlertHelper", "getUsageLimitForMyDevice. Limit: " + usageLimit);

        return usageLimit;
    }

    /**
     * Refreshes only a billing-cycle summary rule, found by its name, with the period end as its
     * threshold; a non-recurring plan whose period end has already passed gets 0 instead. Any
     * other rule is left unsaved.
     */
    public final void updateBillingCycleAlertRule(UsageRule rule) {
        AlarmRuleType type = AlarmRuleType.fromAlarmName(rule.getRuleName());

        if (type == AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY) {
            Plan planConfig = rule.getPlanConfig();

            Date planConfigToEndDate = TimeUtils.getPeriodEnd(planConfig);

            long threshold = planConfigToEndDate.getTime();
            long now = System.currentTimeMillis();

            if (!planConfig.getIsRecurring() && now > threshold) {
                rule.setThreshold(0l);
            } else {
                rule.setThreshold(threshold);
            }
            this.saveAlertRule(rule, planConfig.getIsShared());
        }
    }
}
