package com.velnovel.android.mdm.client.common.activity;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedPlanHomeTest {

    /** The owner's home after Ben's phone joined: home's refresh fetches the group and lists the phone. */
    @Test
    public void homeRefreshListsADeviceThatJoined() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.createOwnedPlan();
        SharedGroupRefreshTest.joinOnServer(server.groupIds().get(0), "Ben");

        Robolectric.buildActivity(SummaryActivity.class).setup();
        for (int i = 0; i < 40 && setPlan.controller.syncFetchAllVelraNexDevices().size() < 2; i++) {
            PlanFlow.idle();
        }
        assertEquals("Ben's phone", setPlan.controller.syncFetchAllVelraNexDevices().get(1).getDisplayName());
    }
}
