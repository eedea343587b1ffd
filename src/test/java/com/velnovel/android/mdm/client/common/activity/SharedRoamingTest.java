package com.velnovel.android.mdm.client.common.activity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UsageEntry;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedRoamingTest {

    /** Roaming with data roaming off: the new shared plan is saved, but no usage report is sent. */
    @Test
    public void noReportIsSentWhileRoamingIsOff() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.openSharedPlan();
        SharedPlanTest.create(setPlan, "Anna", "5");
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        SharedPlanTest.wait(setPlan);

        for (int i = 0; i < 3; i++) {
            PlanFlow.idle();
        }

        assertTrue(setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile).getIsConfigured());
        String groupId = server.groupIds().get(0);
        StatsResponse stats = NarwhalApiFactory.create()
                .getStatsDetail(Collections.singletonMap("group_id", groupId)).execute().body();
        assertEquals(1, stats.getEntries().size());
        for (UsageEntry entry : stats.getEntries().values()) {
            assertNull(entry.getLastUpdate());
        }
    }
}
