package app.phoenix;

import android.os.Looper;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.TimestampResponse;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.plan.VelraNexController;
import app.velranex.VelraNexManager;
import plans.UsageResponseListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoenixControllerTest {

    private final UsageResponse[] answer = new UsageResponse[1];

    /** Asks the facade for the plan's total usage of the last day and waits for the answer. */
    private long totalUsage(PhoenixController controller, List<PlanConfig> plans, long from, long to) throws Exception {
        answer[0] = null;
        String id = controller.asyncFetchUsage(from, to, UsageCategoryEnum.Data, UsageFilterEnum.All, plans);
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull("no usage answer", answer[0]);
        assertEquals(id, answer[0].getGuid());
        return answer[0].getTotalUsage();
    }

    /**
     * The facade answers usage queries from the store; a total it has read (and cached) takes in
     * usage the engine stores afterwards.
     */
    @Test
    public void totalUsageFollowsStoredUsage() throws Exception {
        StartedServices.run();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        for (int i = 0; i < 50 && !store.helper.cachingEnabled; i++) {
            Thread.sleep(100);
        }
        assertTrue(store.helper.cachingEnabled);
        PhoenixController controller = PhoenixController.getInstance();
        assertTrue(controller.syncCheckDatabaseConnection());
        controller.dataManager.view = new UsageResponseListener() {
            @Override
            public void onUsageResponse(UsageResponse usageResponse) {
                answer[0] = usageResponse;
            }

            @Override
            public void onTimestampResponse(TimestampResponse timestampResponse) {
            }
        };
        List<PlanConfig> mobile = Collections.singletonList(ServiceLocator.getInstance().getPlanConfig(PlanModeTypeEnum.Mobile, false));
        long now = System.currentTimeMillis();
        long before = totalUsage(controller, mobile, now - 86400000L, now + 3600000L);

        StoredUsage.add("com.example.reader", "Reader", 10321, 5000);
        long after = before;
        for (int i = 0; i < 20 && after == before; i++) {
            after = totalUsage(controller, mobile, now - 86400000L, now + 3600000L);
        }
        assertEquals(before + 5000, after);
    }

    /** A usage refresh an hour after the last usage sync reports this device's stats again. */
    @Test
    public void refreshAnHourAfterSyncReportsStats() throws Exception {
        StartedServices.run();
        VelraNexManager manager = VelraNexController.getService();
        VelraNexDevice device = manager.getDevice();
        device.setIsRegistered(true);
        device.getVelraNexUser().setServerUserId("user");
        device.getVelraNexUser().getVelraNexGroup().setServerGroupId("group");
        VelraNexPlanConfig config = manager.getPlanConfig(PlanModeTypeEnum.Mobile);
        config.setIsConfigured(true);
        manager.getPersistentStore().updateVelraNexPlanConfig(config);
        manager.planConfigCache = null;
        long now = System.currentTimeMillis();
        manager.lastSyncTime = now - 3600000L;

        PhoenixController.getInstance().asyncRefreshUsage();
        assertTrue(manager.lastStatsReportTime >= now);
    }
}
