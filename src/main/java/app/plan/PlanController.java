/*
 * Reads and adjusts plan data for the rest of the app: alert rules come from AlertController, plan
 * configs from PlanConfigLoader, and context values are saved through the PersistentStoreManager.
 * Saving the wifi_alignment value triggers alignWifiPlanConfigs, which rewrites the stored Wi-Fi
 * plan periods to follow either the active plan or calendar months. One shared PlanController is
 * created lazily by getInstance.
 */
package app.plan;

import app.installed.InstalledPackageMonitor;

import app.hibernation.Logger;

import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.context2.ServiceLocator;

import app.db.upgrade.PersistentStoreManager;

import app.velranex.VelraNexManager;

import database2.AlertController;

import java.util.ArrayList;
import java.util.Date;

import plans.UsageRule;

public final class PlanController {
    public static volatile PlanController instance;
    public final PlanConfigLoader loader;
    public InstalledPackageMonitor alertTracker;

    public PlanController() {
        loader = new PlanConfigLoader();
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance; the
     * volatile field makes the stored instance visible to other threads.
     */
    public synchronized static PlanController getInstance() {
        if (instance == null) {
            instance = new PlanController();
        }
        return instance;
    }

    public static VelraNexManager getService() {
        return ServiceLocator.getInstance().velraNexManager;
    }

    public final ArrayList<AlertRule> getAlertRules(PlanConfig planConfig) {
        ArrayList<AlertRule> alertRules = new ArrayList<>();
        // Every rule is cast to AlertRule, so a rule of another type raises ClassCastException
        // instead of being skipped.
        for (UsageRule rule : (ArrayList<UsageRule>) AlertController.fetchAlertRules(planConfig)) {
            alertRules.add((AlertRule) rule);
        }
        return alertRules;
    }

    public final ArrayList<PlanConfig> getPlanConfigsByMode(PlanModeTypeEnum planModeTypeEnum) {
        ArrayList<PlanConfig> planConfigs = new ArrayList<>();
        // Loads the full list again on every call, so the result reflects the store at that
        // moment, and keeps only the plans of the given mode.
        for (PlanConfig lPlanConfig : (ArrayList<PlanConfig>) PlanConfigLoader.loadPlanConfigs()) {
            if (lPlanConfig.getPlanModeType() == planModeTypeEnum) {
                planConfigs.add(lPlanConfig);
            }
        }
        return planConfigs;
    }

    public final ArrayList<VelraNexAlertRule> getVelraNexAlertRules(VelraNexPlanConfig planConfig) {
        ArrayList<VelraNexAlertRule> alertRules = new ArrayList<>();
        for (UsageRule rule : (ArrayList<UsageRule>) AlertController.fetchAlertRules(planConfig)) {
            alertRules.add((VelraNexAlertRule) rule);
        }
        return alertRules;
    }

    public final boolean saveContext(String key, String value) {
        PersistentContext result = PersistentStoreManager.getInstance().updatePersistentContext(key, value);

        // The alignment runs right after the new value is stored, because alignWifiPlanConfigs
        // reads it back from the store.
        if (key.equals("wifi_alignment")) {
            this.alignWifiPlanConfigs();
        }

        // A stored context with id 0 counts as a failed save.
        return result.getId() != 0;
    }

    // aligns the Wi-Fi plan periods with the active mobile plan, or with calendar months
    public final void alignWifiPlanConfigs() {
        boolean alignSyncWithMobile = PersistentStoreManager.getInstance().getStringContext("wifi_alignment", "").equals("mobile");
        ArrayList planConfigs = PlanConfigLoader.loadPlanConfigs();
        int size = planConfigs.size();
        int intervalCount = 1;
        IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
        PlanConfig activePlanConfig = null;

        // keep only the Wi-Fi plans, remembering the active plan (mobile preferred)
        for (int index = size - 1; index >= 0; --index) {
            PlanConfig planConfig = (PlanConfig) planConfigs.get(index);
            PlanModeTypeEnum planModeType = planConfig.getPlanModeType();
            if (planModeType != PlanModeTypeEnum.Wifi) {
                if (planConfig.isActive() && (activePlanConfig == null || planModeType == PlanModeTypeEnum.Mobile)) {
                    activePlanConfig = planConfig;
                }
                planConfigs.remove(index);
            }
        }

        Date startDate;
        // The active plan is followed only when the stored value is exactly "mobile" and such a
        // plan exists; otherwise the period is one month from the start of the current month.
        if (activePlanConfig != null && alignSyncWithMobile) {
            startDate = activePlanConfig.getStartDate();
            intervalType = activePlanConfig.getIntervalType();
            intervalCount = activePlanConfig.getIntervalCount();
        } else {
            startDate = TimeUtils.clampDateToIntervalBoundary(new Date(), IntervalTypeEnum.Monthly, 1, (Date) null, PeriodBoundary.StartBoundary);
        }

        for (PlanConfig wifiPlanConfig : (ArrayList<PlanConfig>) planConfigs) {
            // Plans that already match in start, type and count are skipped, so only changed plans
            // are written to the store.
            if (startDate.equals(wifiPlanConfig.getStartDate()) && intervalType == wifiPlanConfig.getIntervalType()
                    && intervalCount == wifiPlanConfig.getIntervalCount()) {
                continue;
            }

            wifiPlanConfig.setStartDate(startDate);
            wifiPlanConfig.setIntervalType(intervalType);
            wifiPlanConfig.setIntervalCount(intervalCount);
            Logger.d("SyncPhoenixController", "<--> updatingWiFiPlanConfig");
            PersistentStoreManager.getInstance().updatePlanConfig(wifiPlanConfig);
        }
    }
}
