/*
 * Builds the list of plan configs for the subscriber whose id the ServiceLocator holds, reading
 * them through the PersistentStoreManager, and lets Mobile plans take their limit and period from
 * the shared plan kept by the VelraNexManager.
 */
package app.plan;

import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import app.context2.ServiceLocator;

import app.db.upgrade.PersistentStoreManager;

import app.velranex.VelraNexManager;

import java.util.ArrayList;

import plans.PlanConfigProvider;

public final class PlanConfigLoader implements PlanConfigProvider {

    // loads the plan configs of the current subscriber; mobile plans take their settings from the shared plan when one is ready
    public static ArrayList loadPlanConfigs() {
        ArrayList planConfigs = new ArrayList<>();
        PersistentStoreManager mgr = PersistentStoreManager.getInstance();
        MobileSubscriber mobileSubscriber = mgr.fetchMobileSubscriber(ServiceLocator.getInstance().getSubscriberId());
        // With no stored subscriber the loop is skipped and an empty list is returned, never null.
        if (mobileSubscriber != null) {
            for (PlanConfig lPlanConfig : mgr.fetchPlansForMobileSubscriber(mobileSubscriber)) {
                // Only Mobile, Roaming and Wifi plans reach the result; any other mode falls to
                // default and is dropped.
                switch (lPlanConfig.getPlanModeType()) {
                    case Mobile: {
                        VelraNexManager lSharedMgr = ServiceLocator.getInstance().velraNexManager;
                        // While the shared plan is not ready, the Mobile plan is added as stored.
                        // Once it is ready, the fetched object is overwritten in memory: zero
                        // adjustment, the device's limit and the shared Mobile period, and it is
                        // marked configured. Nothing here writes it back to the store.
                        if (lSharedMgr.isPlanReady()) {
                            lPlanConfig.setUsageLimitAdjustment(0L);
                            VelraNexPlanConfig mVelraNexConfig = lSharedMgr.fetchPlanConfig(PlanModeTypeEnum.Mobile);
                            lPlanConfig.setUsageLimit(lSharedMgr.getUsageLimitForDevice(lSharedMgr.getDevice()));
                            lPlanConfig.setStartDate(mVelraNexConfig.getStartDate());
                            lPlanConfig.setIntervalCount(mVelraNexConfig.getIntervalCount());
                            lPlanConfig.setIntervalType(mVelraNexConfig.getIntervalType());
                            lPlanConfig.setIsRecurring(mVelraNexConfig.getIsRecurring());
                            lPlanConfig.setIsConfigured(true);
                        }
                        planConfigs.add(lPlanConfig);
                        continue;
                    }
                    case Roaming:
                    case Wifi: {
                        planConfigs.add(lPlanConfig);
                        continue;
                    }
                    default:
                        continue;
                }
            }
        }
        return planConfigs;
    }
}
