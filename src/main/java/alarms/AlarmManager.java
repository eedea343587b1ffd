/*
 * Caches the subscriber's plans, grouped by plan mode, and the usage rules from the persistent
 * store, decides whether each rule should raise an alert, and keeps in-memory sets of
 * unacknowledged and acknowledged alerts in step with the stored rows. Most work arrives as engine
 * messages: plan or rule changes (3, 4) delete or wipe affected alerts and then post 1, which
 * reloads the caches, while codes 2001, 2003 and 2005 post 2, which runs checkAlerts. checkAlerts
 * prunes stale alerts first, then sends each rule to a threshold or time check that may call
 * createTriggeredAlert to build and store a new alert. Alerts tied to shared plans use the
 * VelraNex entity and DAO types, and all others use TriggeredAlert and AlertRule. start must run
 * before anything else, because it assigns the store, the VelraNex manager and the helper that
 * every other method reads.
 */
package alarms;

import android.os.Message;

import app.context2.BaseEngineComponent;
import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.db.upgrade.SurveyCallbacks;
import app.hibernation.Logger;
import app.monitor.BaseMonitor;
import app.network.ContextListener;
import app.network.NetworkContextMonitor;
import app.velranex.VelraNexManager;
import app.update.AutomaticAlertHelper;

import com.j256.ormlite.stmt.QueryBuilder;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.RuleTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexTriggeredAlert;
import com.velnovel.android.mdm.service.entities.TriggeredAlert;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import engine.EngineContext;
import engine.PlanListener;

import events.MonitorType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import listeners.ListenerSet;
import listeners.ResponseHandler;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

import provider.ForecastUtil;

import storage.AlertRuleStore;

/**
 * The plan, rule and alert callbacks only log, post a message or update a cache; reloading and
 * alert checks happen later in handleEngineMessage.
 */
public final class AlarmManager extends BaseEngineComponent implements PlanListener, SurveyCallbacks {

    /** Reference instance of the AlarmManager singleton */
    public static volatile AlarmManager sInstance;
    /** Master listener list for this AlarmManager instance */
    public final ListenerSet<ResponseHandler> mListeners = new ListenerSet<ResponseHandler>();
    /** Network change listener */
    public final NetworkListener mNetworkListener = new NetworkListener();

    /** Set of active UsageRule objects (Regular and Automatic) */
    public ArrayList<UsageRule> mAlertRules;

    /** Map of PlanConfigs organized by PlanModeTypeEnum */
    public HashMap<PlanModeTypeEnum, List<Plan>> mPlansByMode;

    public VelraNexManager mVelraNexManager;
    public PersistentStoreManager mStore;
    /**
     * The two alert sets are filled lazily by their getters and set back to null to force a reload
     * from the store on next access.
     */
    public HashSet<Alert> mUnacknowledgedAlerts;
    public HashSet<Alert> mAcknowledgedAlerts;
    /**
     * Built in start from the store and VelraNex manager, and set to null in stop.
     */
    public AutomaticAlertHelper mAutomaticHelper;

    /**
     * Double-checked locking: the unsynchronized test avoids taking the class lock once the
     * instance exists, and the second test stops two threads that both saw null from each creating
     * one.
     */
    public static AlarmManager getInstance() {
        if (sInstance == null) {
            synchronized (AlarmManager.class) {
                if (sInstance == null) {
                    Logger.d("AlarmManager", "<--> getInstance(++ CREATED ++)");
                    sInstance = new AlarmManager();
                }
            }
        }

        return sInstance;
    }

    /** Synchronously walk through the array of UsageRule objects we have currently cached and determine
      * if we need to trigger alerts.
      *
      * @return true if any alerts were modified
      */
    public final synchronized boolean checkAlerts() {
        // Only used to log how long the pass took.
        long startTime = System.currentTimeMillis();
        final Date current = new Date();
        boolean alertsModified = false;

        Logger.d("AlarmManager", Logger.format("--> onCheckAlerts(Count [%d] @ [%d])",
            mAlertRules.size(), current.getTime()));

        // Fetch any outstanding alerts, if they exist
        final Set<Alert> unacknowledged = getUnacknowledgedAlerts();
        final Set<Alert> acknowledged = getAcknowledgedAlerts();

        // Prune any no-longer-active alerts from the collection(s) passed in (if necessary)
        alertsModified = pruneObsoleteAlerts(current, unacknowledged, acknowledged);

        // Now walk through the set of active alert rules
        final Date now = current;
        for (UsageRule pRule : mAlertRules) {
            AlarmRuleType ruleType = AlarmRuleType.fromAlarmName(pRule.getRuleName());

            // First locate the "existing" (unacknowledged) alert instance (if it exists)
            boolean bAlertsAlreadyExist = false;
            // The loop condition also stops on the first match, so at most one match is looked
            // for; matching relies on UsageRule.equals.
            for (Iterator<Alert> pIterator = unacknowledged.iterator(); pIterator.hasNext() && !bAlertsAlreadyExist;) {
                Alert pExisting = pIterator.next();
                if (pExisting.getAlertRule().equals(pRule)) {
                    bAlertsAlreadyExist = true;
                }
            }

            // An acknowledged alert in the current cycle also counts, so a dismissed alert is not
            // raised again for the same rule in that cycle. Forecast and lots-of-data rules are
            // still re-evaluated in checkThresholdBasedAlert even when one exists.
            if (!bAlertsAlreadyExist) {
                for (Iterator<Alert> pIterator = acknowledged.iterator(); pIterator.hasNext() && !bAlertsAlreadyExist;) {
                    Alert pExisting = pIterator.next();
                    if (pExisting.getAlertRule().equals(pRule)) {
                        bAlertsAlreadyExist = true;
                    }
                }
            }

            switch (pRule.getRuleType()) {
                case AbsoluteThreshold:
                case PercentageThreshold:
                    // The threshold check also reports true when it deletes an existing forecast
                    // or lots-of-data alert, not only when it adds one.
                    if (checkThresholdBasedAlert(pRule, ruleType, now, bAlertsAlreadyExist, unacknowledged)) {
                        alertsModified = true;
                    }
                    break;
                case Time:
                    Logger.d("AlarmManager", "checkTimeBasedAlert");
                    // A Time rule needs a plan, no alert already in this cycle and the enabled
                    // flag before createTriggeredAlert is asked.
                    if (pRule.getPlanConfig() != null
                            && !bAlertsAlreadyExist
                            && pRule.getEnabled()) {
                        final long alertThreshold = pRule.getThreshold();
                        // For Time rules the rule's threshold is passed as the base threshold and
                        // usage as 0. createTriggeredAlert reads that threshold as a time, not a
                        // byte count.
                        Alert triggeredAlert = createTriggeredAlert(pRule, alertThreshold, 0, now);
                        if (triggeredAlert != null) {
                            unacknowledged.add(triggeredAlert);
                            Logger.d("AlarmManager", "New time based alert triggered. triggeredAlert: " + triggeredAlert);
                            alertsModified = true;
                        }
                    }
                default:
                    break;
            }
        }

        Logger.d("AlarmManager", Logger.format("<-- onCheckAlerts(alertsModified [%s], duration [%d])",
            String.valueOf(alertsModified),
            System.currentTimeMillis() - startTime));

        // True if pruning acknowledged anything or any rule added or deleted an alert.
        return alertsModified;
    }

    /**
     * Rebuilds mPlansByMode and mAlertRules from the store. When the VelraNex plan is ready, its
     * shared plan takes the Mobile slot and stored mobile-mode plans and rules are dropped, so the
     * two kinds never mix within one mode.
     */
    public final void loadRules() {
        // Separate the PlanConfig objects by their mode type,
        HashMap<PlanModeTypeEnum, List<Plan>> pPlansByMode = new HashMap<PlanModeTypeEnum, List<Plan>>();

        boolean velraNexLayerReady = false;
        VelraNexManager velraNexManager = ((ServiceLocator) engineContext).velraNexManager;
        if (velraNexManager.isPlanReady()) {
            PlanModeTypeEnum mode = PlanModeTypeEnum.Mobile;
            Plan plan = velraNexManager.fetchPlanConfig(mode);
            // singletonList is immutable; the loop below never adds a Mobile plan once the layer
            // is ready, so this list is never appended to.
            pPlansByMode.put(mode, Collections.<Plan>singletonList(plan));
            velraNexLayerReady = true;
        }

        for (PlanConfig pConfig : mStore.fetchPlansForMobileSubscriber(((ServiceLocator) engineContext).subscriberContext.mobileSubscriber)) {
            // Ignore mobile plans if the shared planning layer is ready
            if (pConfig.getPlanModeType() != PlanModeTypeEnum.Mobile || !velraNexLayerReady) {
                List<Plan> list = pPlansByMode.get(pConfig.getPlanModeType());
                // Get-or-create: putting an existing list back under the same key is harmless.
                if (list == null) list = new ArrayList<Plan>();
                list.add(pConfig);
                pPlansByMode.put(pConfig.getPlanModeType(), list);
            }
        }

        // Assign the newly-loaded PlanConfig objects to mPlansByMode.
        mPlansByMode = pPlansByMode;
        MobileSubscriber subscriber = ((ServiceLocator) engineContext).subscriberContext.mobileSubscriber;
        // A new list rather than clearing the old one, so an iteration already holding the old
        // list keeps walking it unchanged.
        mAlertRules = new ArrayList<UsageRule>();

        boolean velraNexReady = mVelraNexManager.isPlanReady();
        for(AlertRule alertRule : mStore.fetchAlertRulesForMobileSubscriber(subscriber)) {
            // The same rule as for plans: mobile-mode stored rules are skipped while the shared
            // plan is ready.
            if(alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile && velraNexReady) {
                Logger.d("AlarmManager", Logger.format("Ignoring alertRule [%s]", alertRule.getRuleName()));
            }
            else {
                mAlertRules.add(alertRule);
            }
        }

        List<VelraNexAlertRule> pVelraNexList = mStore.fetchVelraNexAlertRulesForMobileSubscriber(subscriber);
        // Shared-plan rules are added whether or not the VelraNex plan is ready.
        mAlertRules.addAll(pVelraNexList);
    }

    /**
     * Works in two passes over copies of the sets, because acknowledgeAlert and remove change the
     * sets while they are walked. The first pass handles unacknowledged alerts and the second only
     * removes out-of-cycle acknowledged alerts from memory; only the first pass affects the
     * result.
     */
    public final synchronized boolean pruneObsoleteAlerts(Date date, Set<Alert> existingTriggersUnacknowledged, Set<Alert> existingTriggeredAcknowledged) {
        boolean alertsPruned = false;
        HashMap<String, Alert> isolatedTriggers = new HashMap<String, Alert>();
        // Iterating a copy means acknowledgeAlert can remove from the real set without a
        // ConcurrentModificationException.
        Iterator<Alert> snapshotIterator = new ArrayList<Alert>(existingTriggersUnacknowledged).iterator();

        while (snapshotIterator.hasNext()) {
            Alert pTriggeredAlert = snapshotIterator.next();
            UsageRule rule = pTriggeredAlert.getAlertRule();
            long cycleStart = rule.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary).getTime();
            long cycleEnd = rule.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary).getTime();

            // The cycle is half-open: with a start of 1000 and an end of 2000, a trigger at 999 or
            // at 2000 is outside it and the alert is acknowledged.
            if (pTriggeredAlert.getTriggerTimestamp().getTime() < cycleStart ||
                pTriggeredAlert.getTriggerTimestamp().getTime() >= cycleEnd) {
                // fromObsoletion is true, so the alert is stored as acknowledged and removed from
                // the unacknowledged set without being added to the acknowledged one.
                acknowledgeAlert(pTriggeredAlert, true, false);
                Logger.d("AlarmManager", "pruneObseleteTriggeredAlerts - AcknowledgeTriggeredAlert: " + pTriggeredAlert);
                alertsPruned = true;
            }
            else {
                Plan planConfig = rule.getPlanConfig();
                // The key groups in-cycle alerts by shared flag, plan id and cycle bounds, for
                // example "false|7|1000|2000", so alerts from different rules on the same plan and
                // cycle share one key.
                String triggeredHash = ForecastUtil.format("%s|%d|%d|%d",
                        String.valueOf(planConfig.getIsShared()), planConfig.getId(), cycleStart, cycleEnd);

                Alert pExistingTrigger = isolatedTriggers.get(triggeredHash);
                if (pExistingTrigger == null) {
                    isolatedTriggers.put(triggeredHash, pTriggeredAlert);
                }
                else {
                    // Only the alert whose rule has the highest byte threshold keeps the key. If
                    // the stored alert's rule is 500 MB and this one's is 800 MB, this alert takes
                    // the key and the 500 MB alert is acknowledged; on a tie or a lower threshold,
                    // the current alert is acknowledged instead.
                    if (rule.getThresholdAsByteCount() > pExistingTrigger.getAlertRule().getThresholdAsByteCount()) {
                        isolatedTriggers.put(triggeredHash, pTriggeredAlert);
                        pTriggeredAlert = pExistingTrigger;
                    }
                    // fromObsoletion is false, so the superseded alert moves into the acknowledged
                    // set, which stops its rule from firing again this cycle.
                    acknowledgeAlert(pTriggeredAlert, false, false);
                    alertsPruned = true;
                }
            }
        }

        snapshotIterator = new ArrayList<Alert>(existingTriggeredAcknowledged).iterator();
        while(snapshotIterator.hasNext()) {
            Alert triggeredAlert = snapshotIterator.next();
            UsageRule rule = triggeredAlert.getAlertRule();
            long cycleStart = rule.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary).getTime();
            long cycleEnd = rule.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary).getTime();
            if (triggeredAlert.getTriggerTimestamp().getTime() < cycleStart ||
                triggeredAlert.getTriggerTimestamp().getTime() >= cycleEnd) {
                // Only the in-memory set changes here; the stored rows are untouched.
                existingTriggeredAcknowledged.remove(triggeredAlert);
            }
        }

        return alertsPruned;
    }

    /**
     * Returns null when the rule's conditions do not call for an alert. Otherwise it builds a
     * shared or non-shared alert entity, fills in the description, timestamp and zone offset,
     * writes it through the matching DAO and broadcasts it. The alert is returned even if the
     * write failed, because a failure is only logged.
     */
    public final Alert createTriggeredAlert(
            final UsageRule pRule,
            final long pBaseThreshold,
            final long pLatestUsage,
            final Date pTimestamp)
    {
        boolean generateAlert = false;
        Plan pPlanConfig = pRule.getPlanConfig();

        // Determine if we should generate an alert, based upon the rule type.
        switch (pRule.getRuleType()) {
            case AbsoluteThreshold:
            case PercentageThreshold:
                // This rule fires the other way round: when usage is at or below the threshold,
                // and only late in the cycle.
                if (AlarmRuleType.fromAlarmName(pRule.getRuleName()) ==
                        AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA) {
                    // Only in the second half of the cycle, unless usage started within this cycle
                    boolean mid = false;
                    if (pPlanConfig.getIsConfigured() && pPlanConfig.isActiveAtTime(pTimestamp)) {
                        long cycleStart = pPlanConfig.clampToPeriodBoundary(pTimestamp, PeriodBoundary.StartBoundary).getTime();
                        long cycleEnd = pPlanConfig.clampToPeriodBoundary(pTimestamp, PeriodBoundary.EndBoundary).getTime();
                        boolean usageStartedInCycle = false;
                        // Earliest usage is only checked when the plan has no usage limit
                        // adjustment date; otherwise usageStartedInCycle stays false.
                        if (pPlanConfig.getUsageLimitAdjustmentDate() == null) {
                            Date firstUsage = ((AlertRuleStore) mAutomaticHelper.alertRuleStore).fetchEarliestUsageDate(
                                    Collections.singletonList((PlanConfig) pPlanConfig), UsageCategoryEnum.Data);
                            // A zero time from the store is treated as no usage yet and replaced
                            // by the timestamp, so usage counts as starting now.
                            if (firstUsage.getTime() == 0) {
                                firstUsage = pTimestamp;
                            }
                            usageStartedInCycle = firstUsage.getTime() >= cycleStart && firstUsage.getTime() <= cycleEnd;
                        }
                        // Example: with a cycle from 0 to 30 days, the middle is 15 days; a
                        // timestamp at day 20 qualifies, day 10 does not, and the cycle end itself
                        // is excluded.
                        long cycleMiddle = (cycleEnd - cycleStart) / 2 + cycleStart;
                        mid = !usageStartedInCycle && pTimestamp.getTime() > cycleMiddle && pTimestamp.getTime() < cycleEnd;
                    }
                    if (mid && pLatestUsage <= pBaseThreshold) {
                        generateAlert = true;
                    }
                    break;
                }
                // Other threshold rules fire once usage reaches the threshold: with a threshold of
                // 1000 and usage of 1000, an alert is considered.
                if (pLatestUsage >= pBaseThreshold) {
                    if (AlarmRuleType.fromAlarmName(pRule.getRuleName()) == AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST ||
                        AlarmRuleType.fromAlarmName(pRule.getRuleName()) == AlarmRuleType.AUTOMATIC_RULE_DAILY) {
                        // Forecast and daily rules also need the plan adjustment at that time to
                        // be no larger than the usage limit; a 6 GB adjustment on a 5 GB limit
                        // blocks the alert.
                        if (pRule.getPlanConfig().getPlanAdjustmentValueAtTime(pTimestamp) <= pRule.getPlanConfig().getUsageLimit()) {
                            generateAlert = true;
                        } else {
                            Logger.d("AlarmManager", "Not triggering forecast usage alert, usage adjustment is bigger than the plan limit");
                        }
                    }
                    else {
                        generateAlert = true;
                    }
                }
                break;
            case Time:
                Plan plan = pRule.getPlanConfig();
                // Among Time rules, only the billing cycle summary can ever produce an alert here.
                if (plan != null && AlarmRuleType.fromAlarmName(pRule.getRuleName()) == AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY) {
                    // The summary alert is only generated once its cycle has been reached
                    long eligibilityTime = pBaseThreshold;

                    if (eligibilityTime != 0) {
                        long eligibilityDate = eligibilityTime;
                        long currentCycleBeginDate;
                        Date currentDate = new Date();
                        // One millisecond before the eligibility time keeps the date inside the
                        // cycle that ends at that time when eligibility sits exactly on a
                        // boundary.
                        Date futureDate = new Date(eligibilityTime - 1);
                        currentCycleBeginDate = TimeUtils.getPeriodStart(pRule.getPlanConfig(), futureDate).getTime();
                        // This compares the wall clock, not pTimestamp. If it is still before the
                        // start of that cycle, the rule is handed to the helper to update and no
                        // alert is made.
                        if (currentDate.getTime() < currentCycleBeginDate) {
                            mAutomaticHelper.updateBillingCycleAlertRule(pRule);
                        } else {
                            //it's the  correct cycle, so only test if the plan is active
                            if (plan.isActiveAtTime(futureDate)) {
                                if (!plan.getIsShared()) {
                                    //mobile billing cycle summary
                                    if (pTimestamp.getTime() > eligibilityTime) {
                                        generateAlert = true;
                                    }
                                }
                                else {
                                    long TWENTY_FOUR_HOURS = TimeUnit.DAYS.toMillis(1);
                                    //shared plan
                                    if (pTimestamp.getTime() > eligibilityDate && pTimestamp.getTime() < eligibilityDate + TWENTY_FOUR_HOURS ) {
                                        //if we are within the 24 hours sync for all sm, we have to see if they have synced from new cycle
                                        List<VelraNexDevice> devices = mVelraNexManager.getDevices();
                                        generateAlert = true;
                                        for (VelraNexDevice device : devices) {
                                            if (device.getLastUpdateTimestamp() != null && device.getLastUpdateTimestamp().getTime() < eligibilityDate){
                                                //if we found a sm that is from previous cycle, dont show it yet
                                                generateAlert = false;
                                                break;
                                            }
                                        }
                                    } else if (pTimestamp.getTime() >= eligibilityDate + TWENTY_FOUR_HOURS){
                                        //past the 24 hour cycle - has to generate
                                        generateAlert = true;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        Alert pTriggeredAlert = null;
        if (generateAlert) {
            // Exactly one of spAlert and mAlert is non-null. The store branch below tests the same
            // shared flag, so the object that was filled in is the one written.
            boolean isUsingVelraNexModels = pRule.getPlanConfig().getIsShared();
            VelraNexTriggeredAlert spAlert = isUsingVelraNexModels ? new VelraNexTriggeredAlert() : null;
            TriggeredAlert mAlert = !isUsingVelraNexModels ? new TriggeredAlert() : null;

            Logger.d("AlarmManager", Logger.format("AlertRule [%d], threshold [%d], usage [%d]",
                pRule.getId(), pBaseThreshold, pLatestUsage));

            pTriggeredAlert = isUsingVelraNexModels ? spAlert : mAlert;

            Plan pPlan = pRule.getPlanConfig();
            pTriggeredAlert.setAlertRule(pRule);

            switch (AlarmRuleType.fromAlarmName(pRule.getRuleName())) {
                case AUTOMATIC_RULE_PLAN_FORECAST:
                    // For the forecast rule, the description carries the usage figure the caller
                    // passed in.
                    pTriggeredAlert.setDescription(String.valueOf(pLatestUsage));
                    break;
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    // Usage is measured afresh for the cycle containing now. Left data is max(0,
                    // limit minus adjustment) minus usage: a 10 GB limit, a 2 GB adjustment and 3
                    // GB used give 5 GB, and the result can be negative.
                    Date now = new Date();
                    long currentUsage = 0;
                    if (pPlan.getIsConfigured() && pPlan.isActiveAtTime(now)) {
                        currentUsage = mAutomaticHelper.getTotalUsage(pPlan,
                                pPlan.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary).getTime(),
                                pPlan.clampToPeriodBoundary(now, PeriodBoundary.EndBoundary).getTime());
                    }
                    Logger.d("AutomaticAlertHelper", "getCyclingTotalUsageForMyDevice: " + currentUsage);

                    long usageLimit = pPlan.getUsageLimit();
                    long planAdjustment = pPlan.getPlanAdjustmentValueAtTime(new Date());
                    long dataLeft = Math.max(0, usageLimit - planAdjustment) - currentUsage;
                    Logger.d("AlarmManager", "Lots of data left alert. " + "usage limit: " + usageLimit + ". data left: " + dataLeft);

                    pTriggeredAlert.setDescription(String.valueOf(dataLeft));
                    break;
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    // The summary describes the cycle that ends at the rule's threshold time, so
                    // one millisecond is taken off to stay inside it.
                    Date date = new Date(pTriggeredAlert.getAlertRule().getThreshold() - 1);

                    currentUsage = 0;
                    if (pPlan.getIsConfigured() && pPlan.isActiveAtTime(date)) {
                        long cycleStart = pPlan.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary).getTime();
                        long cycleEnd = pPlan.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary).getTime();
                        if (pPlan.getIsShared()) {
                            currentUsage = ((AlertRuleStore) mAutomaticHelper.alertRuleStore).fetchTotalVelraNexUsageForGroup(
                                    cycleStart, cycleEnd, (VelraNexGroup) pPlan.getGroup());
                        } else {
                            currentUsage = mAutomaticHelper.getTotalUsage(pPlan, cycleStart, cycleEnd);
                        }
                    }
                    Logger.d("AutomaticAlertHelper", "getCyclingTotalUsageForEveryone: " + currentUsage);

                    usageLimit = pPlan.getUsageLimit();
                    // Each cycling device may have their own data usage adjustment
                    usageLimit = RemainingUsageCalculator.getRemainingUsage(pRule.getPlanConfig(), date.getTime()) + usageLimit;
                    dataLeft = usageLimit - pPlan.getPlanAdjustmentValueAtTime(date) - currentUsage;
                    Logger.d("AlarmManager", "Billing cycle summary alarms. usage limit: " + usageLimit + ". data left: " + dataLeft);

                    pTriggeredAlert.setDescription(String.valueOf(dataLeft));
                    // The rule goes to the helper's update once the summary is built, as it also
                    // does when the cycle had not been reached.
                    mAutomaticHelper.updateBillingCycleAlertRule(pRule);
                    break;
                default:
                    // Rules without a special case get the fixed text "AlarmManager" as their
                    // description.
                    pTriggeredAlert.setDescription("AlarmManager");
                    break;
            }

            pTriggeredAlert.setTriggerTimestamp(pTimestamp);
            // The offset is taken at the trigger instant, so a daylight saving change is reflected
            // for that moment.
            pTriggeredAlert.setTimestampOffset(TimeZone.getDefault().getOffset(pTimestamp.getTime()));

            if (pRule.getPlanConfig().getIsShared()) {
                boolean created = false;
                try {
                    // created is true only when the DAO reports one row created; the broadcast
                    // runs whenever create does not throw.
                    created = mStore.helper.getVelraNexTriggeredAlertDao().create(spAlert) == 1;
                    Logger.d("PersistentStoreManager", Logger.format("<--> createVelraNexTriggeredAlert(%s)", spAlert.toString()));
                    mStore.helper.broadcastConfigEvent(spAlert);
                } catch (SQLException ex) {
                    Logger.e("PersistentStoreManager", Logger.format("<--> createVelraNexTriggeredAlert(error [%s])", ex.getMessage()));
                }

                if (!created) {
                    Logger.e("AlarmManager", "Failed to create a shared plan triggered alert object: " + pTriggeredAlert.toString());
                }
            }
            else {
                try {
                    // For non-shared alerts, the row count from create is not checked; only an
                    // exception is logged.
                    mStore.helper.getTriggeredAlertDao().create(mAlert);
                    Logger.d("PersistentStoreManager", Logger.format("<--> createTriggeredAlert(%s)", mAlert.toString()));
                    mStore.helper.broadcastConfigEvent(mAlert);
                } catch (SQLException ex) {
                    Logger.e("PersistentStoreManager", Logger.format("<--> createTriggeredAlert(error [%s])", ex.getMessage()));
                }
            }
        }

        return pTriggeredAlert;
    }

    @Override
    public final void onAlertRuleChanged(final UsageRule pRule) {
        Logger.d("AlarmManager", Logger.format("<--> onAlertRuleChanged(AlertRule [%s])", pRule.toString()));
        sendEngineMessage(4, pRule);
    }
    @Override
    public final void onPersistentStoreMigrationProgress(final int pStepCount) {
        Logger.d("AlarmManager", Logger.format("<--> onPersistentStoreMigrationProgress", pStepCount));
    }

    @Override
    public final void start(EngineContext context) throws EngineCancellationException {
        Logger.d("AlarmManager", "--> start()");
        // The base start runs first; the fields below must be set before the helper is built and
        // before loadRules reads mStore and mVelraNexManager.
        super.start(context);

        ServiceLocator locator = (ServiceLocator) context;
        mStore = locator.persistentStoreManager;
        mVelraNexManager = locator.velraNexManager;

        mAutomaticHelper = new AutomaticAlertHelper(mVelraNexManager, mStore, context);

        // Cache the existing plans and AlertRule objects from the store.
        loadRules();

        // Register with the store to listen for refresh events
        mStore.addListener(this);

        // Now also listen for network events
        BaseMonitor networkContextMonitor = (NetworkContextMonitor) ((ServiceLocator) engineContext).getMonitor(MonitorType.NetworkContextMonitor);
        // The monitor may be absent, and then no network listener is registered.
        if (networkContextMonitor != null) {
            networkContextMonitor.addListener(mNetworkListener);
        }

        Logger.d("AlarmManager", "<-- start()");
    }

    @Override
    public final void onPlanConfigChanged(final Plan plan) {
        Logger.d("AlarmManager", Logger.format("<--> onPlanConfigChanged(PlanConfig [%s])", plan.toString()));
        // Posts message 3 with the new plan; comparison and alert wiping happen in
        // handleEngineMessage.
        sendEngineMessage(3, plan);
    }

    @Override
    public final void onPersistentStoreReady() {
        Logger.d("AlarmManager", "<--> onPersistentStoreReady()");
    }

    @Override
    public final void onTriggeredAlertChanged(final Alert pTriggeredAlert) {
        Logger.d("AlarmManager", Logger.format("<--> onTriggeredAlertChanged(TriggeredAlert [%s])", pTriggeredAlert.toString()));

        // Calling the getters first loads the cache from the store if needed, so the contains
        // check also covers alerts already stored.
        if (pTriggeredAlert.getAcknowledged() && !getAcknowledgedAlerts().contains(pTriggeredAlert)) {
            getAcknowledgedAlerts().add(pTriggeredAlert);
        }
        else if (!pTriggeredAlert.getAcknowledged() && !getUnacknowledgedAlerts().contains(pTriggeredAlert)) {
            getUnacknowledgedAlerts().add(pTriggeredAlert);
        }
    }

    @Override
    public final void handleEngineMessage(final Message pMessage) {
        // Message 1 reloads rules and notifies listeners. Message 2 checks alerts when
        // "alerts_enabled" is set (default true) and notifies only if something changed. Messages
        // 3 and 4 come from onPlanConfigChanged and onAlertRuleChanged. 2001, 2003 and 2005 are turned into message
        // 2.
        switch (pMessage.what) {
        case 1:
            loadRules();
            notifyListeners();
            break;
        case 2:
            if (mStore.getBooleanContext("alerts_enabled", true) && checkAlerts()) notifyListeners();
            break;
        case 3:
            final Plan pNewPlan = (Plan)pMessage.obj;

            // Despite its name, the flag is true when the incoming plan already has a row in its
            // own table, shared or non-shared. Only then is it compared with the cached plan and
            // are alerts wiped.
            boolean isUsingVelraNexModels = false;
            if (pNewPlan.getIsShared()) {
                VelraNexPlanConfig sharedConfig = (VelraNexPlanConfig) pNewPlan;
                VelraNexPlanConfig existingSharedConfig = null;
                try {
                    QueryBuilder<VelraNexPlanConfig, Integer> builder = mStore.helper.getVelraNexPlanConfigDao().queryBuilder();
                    builder.where().eq("id", sharedConfig.getId());
                    existingSharedConfig = builder.queryForFirst();
                    Logger.d("PersistentStoreManager", Logger.format("<--> checkForVelraNexPlanConfigExistence(%d => [%s])",
                            sharedConfig.getId(), String.valueOf(existingSharedConfig != null)));
                } catch (SQLException ex) {
                    Logger.e("PersistentStoreManager", Logger.format("<--> checkForVelraNexPlanConfigExistence(error [%s])", ex.getMessage()));
                }
                isUsingVelraNexModels = existingSharedConfig != null;
            }
            else {
                PlanConfig config = (PlanConfig) pNewPlan;
                PlanConfig existingConfig = null;
                try {
                    QueryBuilder<PlanConfig, Integer> builder = mStore.helper.getPlanConfigDao().queryBuilder();
                    builder.where().eq("id", config.getId());
                    existingConfig = builder.queryForFirst();
                    Logger.d("PersistentStoreManager", Logger.format("<--> checkForPlanConfigExistence(%d => [%s])",
                            config.getId(), String.valueOf(existingConfig != null)));
                } catch (SQLException ex) {
                    Logger.e("PersistentStoreManager", Logger.format("<--> checkForPlanConfigExistence(error [%s])", ex.getMessage()));
                }
                isUsingVelraNexModels = existingConfig != null;
            }

            if (isUsingVelraNexModels) {
                PlanModeTypeEnum pModeType = pNewPlan.getPlanModeType();
                // The first plan of the mode is taken as the previous one; for Mobile with the
                // shared layer ready, that is the single shared plan.
                Plan pPreviousPlan = mPlansByMode.get(pModeType).get(0);

                // Switching between shared and non-shared while both plans are configured wipes
                // the previous plan's alerts and passes the new plan along.
                if (pPreviousPlan.getIsShared() != pNewPlan.getIsShared()) {
                    if (pPreviousPlan.getIsConfigured() && pNewPlan.getIsConfigured()) {
                        // The user has changed their plan config
                        mStore.wipeAlertsAndTriggeredAlertsForPlanConfig(pPreviousPlan, true, pNewPlan);
                    }
                } else {
                    // Within the same kind, going from configured to unconfigured wipes the
                    // previous plan's alerts without a replacement.
                    if (pPreviousPlan.getIsConfigured() && !pNewPlan.getIsConfigured()) {
                        // The user has deconstructed their plan config
                        mStore.wipeAlertsAndTriggeredAlertsForPlanConfig(pPreviousPlan, false, null);
                    }

                    // Current-cycle alerts are deleted for every rule whose mode list holds the
                    // new plan; this depends on Plan.equals matching the cached instance.
                    for (UsageRule pRule : mAlertRules) {
                        if (mPlansByMode.get(pRule.getPlanConfig().getPlanModeType()).contains(pNewPlan)) {
                            deleteAlerts(fetchTriggeredAlertsForRule(pRule));
                        }
                    }
                }

                // Clearing both caches under the lock makes the next getter reload from the store,
                // so they reflect the wipes and deletions above.
                synchronized (this) {
                    // Force our alerts to be fetched again on a check after we handle this
                    mUnacknowledgedAlerts = null;
                    mAcknowledgedAlerts = null;
                    if (pNewPlan.getIsConfigured()) {
                        mAutomaticHelper.createOrUpdateAllAutomaticAlertRules(pNewPlan);
                    }
                }
            }
            // Rules are always reloaded afterwards, even when the plan had no stored row.
            sendEngineMessage(1, null);
            break;
        case 4:
            final UsageRule pInPreviousRule = (UsageRule)pMessage.obj;
            for (UsageRule pNewRule : mAlertRules) {
                if (pNewRule.equals(pInPreviousRule)) {
                    // For the matching cached rule, current-cycle alerts are deleted unless it is
                    // an enabled Time rule, so an edited threshold rule can fire again this cycle.
                    if (pInPreviousRule.getRuleType() != RuleTypeEnum.Time || !pInPreviousRule.getEnabled()) {
                        deleteAlerts(fetchTriggeredAlertsForRule(pNewRule));
                    }
                }
            }
            sendEngineMessage(1, null);
            break;
        case 2001:
        case 2003:
        case 2005:
            // These three codes only lead to an alert check through message 2.
            sendEngineMessage(2, null);
            break;
        default:
            Logger.e("AlarmManager", Logger.format("We shouldn't be here! Received unexpected message [%s] ", pMessage));
        }
    }

    /** Marks an alert as acknowledged and persists the change. */
    public final synchronized void acknowledgeAlert(final Alert pExistingAlert, boolean fromObsoletion, boolean bPerformNotify) {
        // A second acknowledge is only logged; the update and set changes still run.
        if (pExistingAlert.getAcknowledged()) {
            Logger.w("AlarmManager", Logger.format("Double acknowledge of triggeredAlert [%d]", pExistingAlert.getId()));
        }

        pExistingAlert.setAcknowledged(true);

        // The shared flag picks the entity type for the cast and the store update, so the alert
        // must be of the type that matches its plan.
        if (pExistingAlert.getAlertRule().getPlanConfig().getIsShared()) {
            mStore.updateVelraNexTriggeredAlert((VelraNexTriggeredAlert)pExistingAlert);
        }
        else {
            mStore.updateTriggeredAlert((TriggeredAlert)pExistingAlert);
        }

        Set<Alert> alerts = getUnacknowledgedAlerts();
        alerts.remove(pExistingAlert);

        // Obsolete alerts leave memory entirely, while user or superseded acknowledgements stay in
        // the acknowledged set, which blocks the rule from firing again this cycle.
        if (!fromObsoletion) {
            alerts = getAcknowledgedAlerts();
            alerts.add(pExistingAlert);
        }

        if (bPerformNotify) notifyListeners();
    }

    /**
     * Returns true when a new alert is added or an existing forecast or lots-of-data alert is
     * deleted. Those two are re-evaluated every pass so they can be withdrawn; other rules with an
     * alert this cycle are skipped.
     */
    public final boolean checkThresholdBasedAlert(final UsageRule pRule, AlarmRuleType ruleType, final Date pTimestamp, boolean bExisting, Set<Alert> unacknowledged) {
        Logger.d("AlarmManager", "checkThresholdBasedAlert");
        long currentUsage;
        boolean isForecast = ruleType == AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST;
        boolean isLotsOfData = ruleType == AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;
        if (pRule.isActiveAtTime(pTimestamp) && (!bExisting || isForecast || isLotsOfData)) {
            long baseThreshold = pRule.getThreshold();
            switch (ruleType) {
                case AUTOMATIC_RULE_PLAN:
                case AUTOMATIC_RULE_PLAN_FORECAST:
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    // Automatic plan, forecast and lots-of-data rules add all remaining usage to
                    // the base threshold.
                    baseThreshold += RemainingUsageCalculator.getRemainingUsage(pRule.getPlanConfig());
                    break;
                case AUTOMATIC_RULE_PLAN_THRESHOLD:
                    // Determine the base threshold and add 90%'s worth of the
                    // current plan budget's remaining usage to the base
                    // threshold.
                    baseThreshold += (RemainingUsageCalculator.getRemainingUsage(pRule.getPlanConfig())) * .9f;
                    break;
                default:
                    break;
            }

            long cycleStart = pRule.clampToPeriodBoundary(pTimestamp, PeriodBoundary.StartBoundary).getTime();
            long cycleEnd = pRule.clampToPeriodBoundary(pTimestamp, PeriodBoundary.EndBoundary).getTime();

            if (pRule.getPlanConfig().getIsShared()) {
                currentUsage = 0;
                List<Plan> plans;
                boolean calculateForForecastUsage = ruleType == AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST;
                boolean calculateForLotsOfData = ruleType == AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;

                PlanModeTypeEnum pModeType = pRule.getPlanConfig().getPlanModeType();
                // When the mode has no plans, usage stays 0 before the adjustment is added.
                if ((plans = mPlansByMode.get(pModeType)).size() > 0) {
                    VelraNexGroup velraNexGroup = (VelraNexGroup) plans.get(0).getGroup();
                    if(ruleType == AlarmRuleType.AUTOMATIC_RULE_DAILY) {
                        // Daily rules first refresh the daily alert for a new day, then measure
                        // this device's usage in the cycle.
                        mAutomaticHelper.createOrUpdateDailyAlertIfNewDay(pRule.getPlanConfig());
                        VelraNexDevice sharePlanDevice = mVelraNexManager.getDevice();
                        currentUsage = mStore.fetchTotalVelraNexUsageForDevice(cycleStart, cycleEnd, sharePlanDevice);
                    }
                    else if(calculateForForecastUsage || calculateForLotsOfData) {
                        // Forecast and lots-of-data rules compare forecast usage for the first
                        // plan rather than measured usage.
                        currentUsage = mAutomaticHelper.getForecastUsageForMyDevice(plans.get(0));
                    }
                    else {
                        // Other shared rules use the whole group's usage in the cycle.
                        currentUsage = mStore.fetchTotalVelraNexUsageForGroup(cycleStart, cycleEnd, velraNexGroup);
                    }
                }
            }
            else {
                currentUsage = 0;
                List<PlanConfig> myPlans;
                boolean calculateForForecastUsage = ruleType == AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST;
                boolean calculateForLotsOfData = ruleType == AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;
                List<PlanConfig> plans = new ArrayList<PlanConfig>();
                // Every plan in a non-mobile-layer mode list is a PlanConfig here, so the cast
                // holds as long as loadRules keeps shared plans out of these lists.
                for (Plan p :  mPlansByMode.get(pRule.getPlanConfig().getPlanModeType())) plans.add((PlanConfig) p);
                if ((myPlans = plans).size() > 0) {
                        if(ruleType == AlarmRuleType.AUTOMATIC_RULE_DAILY) {
                        mAutomaticHelper.createOrUpdateDailyAlertIfNewDay(pRule.getPlanConfig());
                        // Daily and plain rules both sum non-zero-rated data usage across the
                        // mode's plans; daily rules only add the refresh before it.
                        currentUsage = mStore.fetchTotalUsage(cycleStart, cycleEnd, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, myPlans);
                    }
                    else if(calculateForForecastUsage || calculateForLotsOfData) {
                        currentUsage = mAutomaticHelper.getForecastUsageForMyDevice(plans.get(0));
                    }
                    else {
                        currentUsage = mStore.fetchTotalUsage(cycleStart, cycleEnd, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, myPlans);
                    }
                }
            }

            // Add the plan adjustment associated with this rule
            long planAdjustment = pRule.getAssociatedPlanAdjustmentValueAtTime(pTimestamp);
            // The adjustment is added on every path, so all comparisons include it.
            currentUsage += planAdjustment;
            if (!bExisting) {
                // Attempt to create a TriggeredAlert
                Alert pTriggeredAlert = createTriggeredAlert(pRule, baseThreshold, currentUsage, pTimestamp);
                // Null means createTriggeredAlert decided not to fire.
                if (pTriggeredAlert == null) {
                    return false;
                }
                unacknowledged.add(pTriggeredAlert);
                Logger.d("AlarmManager", "New threshold based alert triggered. triggeredAlert: " + pTriggeredAlert);
            } else {
                if (isForecast) {
                    // An existing forecast alert stays while usage is at or above the threshold
                    // and is deleted once it drops below: with a threshold of 1000, usage of 900
                    // deletes it.
                    if(currentUsage >= baseThreshold) return false;
                    deleteAlerts(fetchTriggeredAlertsForRule(pRule));
                    Logger.d("AlarmManager", "Automatic Forecast Alarm has been deleted");
                }
                else if(isLotsOfData) {
                    // An existing lots-of-data alert stays while usage is at or below the
                    // threshold and is deleted once usage goes above it.
                    if(currentUsage <= baseThreshold) return false;
                    deleteAlerts(fetchTriggeredAlertsForRule(pRule));
                    Logger.d("AlarmManager", "Automatic Lots Of Data Alarm has been deleted");
                }
                else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes each alert from both caches and from the store. A failed shared delete is only
     * logged, and the non-shared result is not checked.
     */
    public final synchronized void deleteAlerts(final ArrayList<Alert> pUnusedAlerts) {
        // Fetch our acknowledged/unacknowledged set(s). This will load and cache these if they have not been already.
        final Set<Alert> unacknowledged = getUnacknowledgedAlerts();
        final Set<Alert> acknowledged = getAcknowledgedAlerts();

        for (Alert pAlert : pUnusedAlerts) {
            unacknowledged.remove(pAlert);
            acknowledged.remove(pAlert);

            if (pAlert.getAlertRule().getPlanConfig().getIsShared()) {
                if (!mStore.deleteVelraNexTriggeredAlert((VelraNexTriggeredAlert)pAlert)) {
                    Logger.e("AlarmManager", "Failed to delete shared plan triggered alert: " + pAlert.toString());
                }
            }
            else {
                mStore.deleteTriggeredAlert((TriggeredAlert)pAlert);
            }
        }
    }

    @Override
    public final void stop() {
        Logger.d("AlarmManager", "--> stop()");
        // The helper is dropped first; the store listener is removed only while the handler is
        // still ready.
        mAutomaticHelper = null;

        if (isHandlerReady()) mStore.helper.listeners.remove(this);
        super.stop();
        Logger.d("AlarmManager", "<-- stop()");
    }

    /**
     * Reads every unacknowledged row from one table, chosen by the flag; an SQL error leaves the
     * list empty. Rows whose rule or plan can no longer be found are deleted from the store and
     * left out of the result.
     */
    public final HashSet<Alert> fetchUnacknowledgedAlerts(boolean pShareAlerts) {
        HashSet<Alert> pFetchedAlerts = new HashSet<Alert>();

        if (!pShareAlerts) {
            List<TriggeredAlert> triggeredAlerts = new ArrayList<TriggeredAlert>();
            try {
                QueryBuilder<TriggeredAlert, Integer> builder = mStore.helper.getTriggeredAlertDao().queryBuilder();
                builder.where().eq("acknowledged", Boolean.FALSE);
                triggeredAlerts = builder.query();
                Logger.d("PersistentStoreManager", Logger.format("<--> fetchAllUnacknowledgedTriggeredAlerts([%d])", triggeredAlerts.size()));
            } catch (SQLException ex) {
                Logger.e("PersistentStoreManager", Logger.format("<--> fetchAllUnacknowledgedTriggeredAlerts(error [%s])", ex.getMessage()));
            }
            pFetchedAlerts.addAll(triggeredAlerts);
        }
        else {
            List<VelraNexTriggeredAlert> triggeredAlerts = new ArrayList<VelraNexTriggeredAlert>();
            try {
                QueryBuilder<VelraNexTriggeredAlert, Integer> builder = mStore.helper.getVelraNexTriggeredAlertDao().queryBuilder();
                builder.where().eq("acknowledged", Boolean.FALSE);
                triggeredAlerts = builder.query();
                Logger.d("PersistentStoreManager", Logger.format("<--> fetchAllUnacknowledgedVelraNexTriggeredAlerts([%d])", triggeredAlerts.size()));
            } catch (SQLException ex) {
                Logger.e("PersistentStoreManager", Logger.format("<--> fetchAllUnacknowledgedVelraNexTriggeredAlerts(error [%s])", ex.getMessage()));
            }
            pFetchedAlerts.addAll(triggeredAlerts);
        }

        // Delete and drop alerts whose rule or plan no longer exists
        Iterator<Alert> trigger = pFetchedAlerts.iterator();
        while(trigger.hasNext()) {
            Alert triggeredAlert = trigger.next();
            if(triggeredAlert.getAlertRule() == null || triggeredAlert.getAlertRule().getPlanConfig() == null) {
                if(!pShareAlerts) {
                    mStore.deleteTriggeredAlert((TriggeredAlert)triggeredAlert);
                }
                else {
                    mStore.deleteVelraNexTriggeredAlert((VelraNexTriggeredAlert)triggeredAlert);
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the set.
                trigger.remove();
            }
        }
        return pFetchedAlerts;
    }

    public final void notifyListeners() {
        // Every registered handler must be a DaySelectionListener, or the cast throws and later
        // handlers are not called.
        Iterator<ResponseHandler> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            ((DaySelectionListener) iterator.next()).onDaySelected();
        }
    }

    public final synchronized Set<Alert> getAcknowledgedAlerts() {
        // Built from collectAcknowledgedAlerts, so it holds only acknowledged alerts within the
        // current cycle of active rules.
        if (mAcknowledgedAlerts == null) mAcknowledgedAlerts = new HashSet<Alert>(collectAcknowledgedAlerts());

        return mAcknowledgedAlerts;
    }

    /**
     * Returns a copy of the in-memory unacknowledged alerts, or an empty list if the handler is not ready.
     */
    public final synchronized ArrayList<Alert> copyUnacknowledgedAlerts() {
        // Returning a copy lets callers walk the alerts without holding this object's lock.
        if (isHandlerReady()) {
            return new ArrayList<Alert>(getUnacknowledgedAlerts());
        }
        else {
            return new ArrayList<Alert>();
        }
    }

    public final ArrayList<Alert> fetchTriggeredAlertsForRule(final UsageRule pRule) {
        final Date date = new Date();
        long planConfigStart = pRule.getPlanConfig().getStartDate().getTime();

        // A plan that starts now or later has no cycle yet, so nothing is fetched.
        if (planConfigStart >= date.getTime()) {
            return new ArrayList<Alert>();
        }

        // Both acknowledged and unacknowledged stored alerts in the rule's current cycle are
        // returned.
        long cycleStart = pRule.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary).getTime();
        long cycleEnd = pRule.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary).getTime();
        ArrayList<Alert> pAlerts = new ArrayList<Alert>();

        if (pRule.getPlanConfig().getIsShared()) {
            pAlerts.addAll(mStore.fetchVelraNexTriggeredAlertsByDateRange((VelraNexAlertRule) pRule, cycleStart, cycleEnd));
        }
        else {
            pAlerts.addAll(mStore.fetchTriggeredAlertsByDateRange((AlertRule)pRule, cycleStart, cycleEnd));
        }

        return pAlerts;
    }

    public final synchronized Set<Alert> getUnacknowledgedAlerts() {
        if (mUnacknowledgedAlerts == null) {
            mUnacknowledgedAlerts = new HashSet<Alert>();

            // Mirrors loadRules: with the shared plan ready, non-shared mobile-mode alerts are
            // left out and all shared alerts are added.
            if (mVelraNexManager.isPlanReady()) {
                HashSet<Alert> alertsMobile = fetchUnacknowledgedAlerts(false);

                for (Alert pAlert : alertsMobile) {
                    if (pAlert.getAlertRule().getPlanConfig().getPlanModeType() != PlanModeTypeEnum.Mobile) {
                        mUnacknowledgedAlerts.add(pAlert);
                    }
                }
                mUnacknowledgedAlerts.addAll(fetchUnacknowledgedAlerts(true));
            }
            else {
                mUnacknowledgedAlerts.addAll(fetchUnacknowledgedAlerts(false));
            }
        }

        return mUnacknowledgedAlerts;
    }

    public final ArrayList<Alert> collectAcknowledgedAlerts() {
        ArrayList<Alert> pAcknowledgedAlerts = new ArrayList<Alert>();
        final Date pNow = new Date();
        for (UsageRule pUsageRule : mAlertRules) {
            // Rules that are not active now add nothing; the rest contribute stored alerts in
            // their current cycle that are already acknowledged.
            if (pUsageRule.isActiveAtTime(pNow)) {
                long cycleStart = pUsageRule.clampToPeriodBoundary(pNow, PeriodBoundary.StartBoundary).getTime();
                long cycleEnd =  pUsageRule.clampToPeriodBoundary(pNow, PeriodBoundary.EndBoundary).getTime();
                List<? extends Alert> ta;
                if(pUsageRule.getPlanConfig().getIsShared()) {
                    ta = new ArrayList(mStore.fetchVelraNexTriggeredAlertsByDateRange((VelraNexAlertRule) pUsageRule, cycleStart, cycleEnd));
                }
                else {
                    ta = new ArrayList(mStore.fetchTriggeredAlertsByDateRange((AlertRule)pUsageRule, cycleStart, cycleEnd));
                }
                for (Alert triggeredAlert : ta) {
                    if (triggeredAlert.getAcknowledged()) {
                        pAcknowledgedAlerts.add(triggeredAlert);
                    }
                }
            }
        }
        return pAcknowledgedAlerts;
    }

    /**
     * Listener for network context changes.
     */
    public static final class NetworkListener implements ContextListener {
        @Override
        public final void onConnectivityChanged() { }
    }
}
