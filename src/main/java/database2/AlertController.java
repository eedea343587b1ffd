/*
 * Provides static helpers for plan alert rules, backed by the PersistentStoreManager singleton.
 * Every method branches on plan.getIsShared(): shared plans use the VelraNex rule classes and
 * store calls, and other plans use AlertRule and PlanConfig. findOrCreateAlertRule looks a rule up
 * by name and, only on a miss, builds and stores a default rule for the daily or the plan
 * lower/upper legacy rule types. fetchAlertRules queries the rule DAO directly, and
 * refreshAlertRule passes an alert to an AlarmManager while holding its lock.
 */
package database2;

import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import alarms.AlarmManager;

import com.j256.ormlite.stmt.QueryBuilder;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.RuleTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.hibernation.Logger;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

import app.db.upgrade.PersistentStoreManager;

public final class AlertController extends DatabaseMigrations
{
    /**
     * Find or create a default alert rule for the given plan and rule name
     * @param plan Plan for which to find the alert rule
     * @param alarmName String representing the rule name
     * @return UsageRule
     */
    public static UsageRule findOrCreateAlertRule(Plan plan, String alarmName)
    {

        UsageRule alertRule = null;

        PersistentStoreManager persistentStoreManager = PersistentStoreManager.getInstance();

        // Check store first, maybe we have already created the alert rule
        if (plan.getIsShared())
        {
            // getIsShared must agree with the concrete plan class. A shared plan that is not a
            // VelraNexPlanConfig, or an unshared plan that is not a PlanConfig, makes this cast
            // throw ClassCastException.
            alertRule = persistentStoreManager.fetchVelraNexAlertRuleByName((VelraNexPlanConfig) plan, alarmName);
        }
        else
        {
            alertRule = persistentStoreManager.fetchAlertRuleByName((PlanConfig) plan, alarmName);
        }

        // A stored rule is returned unchanged. Defaults are built only when the lookup returns
        // null, so an existing rule's settings are never overwritten here.
        if (alertRule == null)
        {
            // No alertrule found
            if (plan.getIsShared())
            {
                alertRule = new VelraNexAlertRule();
            }
            else
            {
                alertRule = new AlertRule();
            }

            AlarmRuleType alarmRuleType = AlarmRuleType.fromAlarmName(alarmName);

            switch (alarmRuleType)
            {
                // The daily rule uses a fixed one-day window that is not aligned to the plan,
                // whatever the plan's own cycle is.
                case LEGACY_RULE_DAILY:
                    alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                    alertRule.setRuleName(alarmName);
                    alertRule.setPlanConfig(plan);
                    alertRule.setIntervalType(IntervalTypeEnum.Daily);
                    alertRule.setInterval(1);
                    alertRule.setIsAlignedToPlan(false);
                    break;
                // Lower and upper rules copy the plan's interval and are aligned to it. For
                // example, a plan with interval type Monthly and count 1 gives a rule with Monthly
                // and 1.
                case LEGACY_RULE_PLAN_LOWER:
                case LEGACY_RULE_PLAN_UPPER:
                    alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                    alertRule.setRuleName(alarmName);
                    alertRule.setPlanConfig(plan);
                    alertRule.setIntervalType(plan.getIntervalType());
                    alertRule.setInterval(plan.getIntervalCount());
                    alertRule.setIsAlignedToPlan(true);
                    break;
                // Any other rule type gets no default, so the method returns null without writing
                // anything to the store.
                default:
                    alertRule = null;
            }

            if (alertRule != null)
            {
                boolean alertRuleCreated = true;

                // The same shared flag that chose the rule class above picks the create call, so
                // this cast matches the object that was built.
                if (plan.getIsShared())
                {
                    alertRuleCreated = persistentStoreManager.createVelraNexAlertRule((VelraNexAlertRule) alertRule);
                }
                else
                {
                    alertRuleCreated = persistentStoreManager.createAlertRule((AlertRule) alertRule);
                }

                // A failed insert also ends in null. Only this warning distinguishes a store
                // failure from a rule type that has no default.
                if (!alertRuleCreated)
                {
                    Logger.warn("AlertController", Logger.format(
                            "Failed to create alert rule [%s] for plan [%s], shared [%s]",
                            alarmName,
                            plan.getPlanModeType().name(),
                            String.valueOf(plan.getIsShared()))
                    );
                    alertRule = null;
                }
            }

        }

        return alertRule;
    }

    /**
     * Returns a list of configured alert rules on this plan.
     * The List is retrieved from the database, and is only a local copy.
     *
     * @param plan Plan object for which to return the {@link UsageRule} objects
     * @return A collection of {@link UsageRule} objects that are configured on
     * this Plan.
     */
    public static ArrayList fetchAlertRules(Plan plan)
    {
        // The raw list holds VelraNexAlertRule or AlertRule objects depending on the plan. A new
        // list is built on each call, so adding or removing entries does not change the database.
        ArrayList list = new ArrayList();

        PersistentStoreManager persistentStoreManager = PersistentStoreManager.getInstance();

        if (plan.getIsShared())
        {
            VelraNexPlanConfig config = (VelraNexPlanConfig) plan;
            List<VelraNexAlertRule> rules = new ArrayList<>();
            try
            {
                QueryBuilder<VelraNexAlertRule, Integer> builder =
                        persistentStoreManager.helper.getVelraNexAlertRuleDao().queryBuilder();
                // Filters on the foreign-key column that links a shared rule to its plan config.
                builder.where().eq("shared_plan_plan_config_id", config);
                rules = builder.query();
                Logger.debug("PersistentStoreManager", Logger.format(
                        "<--> fetchVelraNexAlertRulesForVelraNexConfig(%d => [%d])",
                        config.getId(),
                        rules.size()));
            }
            catch (SQLException e)
            {
                // On SQLException the error is only logged, and rules keeps its empty initial
                // list. The caller therefore gets an empty list rather than an exception.
                Logger.error("PersistentStoreManager", Logger.format(
                        "<--> fetchVelraNexAlertRulesForVelraNexConfig(error [%s])", e.getMessage()));
            }
            list.addAll(rules);
        }
        else
        {
            PlanConfig config = (PlanConfig) plan;
            List<AlertRule> rules = new ArrayList<>();
            try
            {
                QueryBuilder<AlertRule, Integer> builder =
                        persistentStoreManager.helper.getAlertRuleDao().queryBuilder();
                // Unshared rules are linked through plan_config_id instead, with the same
                // empty-list fallback on failure.
                builder.where().eq("plan_config_id", config);
                rules = builder.query();
                Logger.debug("PersistentStoreManager", Logger.format(
                        "<--> fetchAlertRulesForPlanConfig(%d => [%d])", config.getId(), rules.size()));
            }
            catch (SQLException e)
            {
                Logger.error("PersistentStoreManager", Logger.format(
                        "<--> fetchAlertRulesForPlanConfig(error [%s])", e.getMessage()));
            }
            list.addAll(rules);
        }

        return list;
    }

    /**
     * Refreshes the given alert on the alarm manager.
     */
    public static void refreshAlertRule(AlarmManager alarmManager, Alert alert)
    {
        // Only do one thing at a time, so synchronize
        synchronized (alarmManager)
        {
            // The lock is the AlarmManager instance itself. Refreshes on one manager run one at a
            // time, while calls on different managers do not block each other.
            alarmManager.acknowledgeAlert(alert, false, true);
        }
    }

    // Instance callbacks inherited from DatabaseMigrations are not implemented here.

    @Override
    public void recordValues(TransitionValues values)
    {
        // Each override in this class throws AbstractMethodError, so only the static helpers above
        // do any work.
        throw new AbstractMethodError();
    }

    @Override
    public void clear()
    {
        throw new AbstractMethodError();
    }

    @Override
    public long computeDelay(ViewGroup container, Transition transition, TransitionValues startValues,
            TransitionValues endValues)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void onLoadFailed(int code)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void onTypefaceLoaded(Typeface typeface, boolean immediate)
    {
        throw new AbstractMethodError();
    }
}
