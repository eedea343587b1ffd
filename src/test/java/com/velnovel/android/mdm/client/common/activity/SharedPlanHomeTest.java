package com.velnovel.android.mdm.client.common.activity;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedPlanHomeTest {

    /** The owner's home after Ben's phone joined: home's refresh fetches the group, lists the phone and tells of it. */
    @Test
    public void homeRefreshListsADeviceThatJoined() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.createOwnedPlan();
        String groupId = server.groupIds().get(0);
        String bens = SharedGroupRefreshTest.joinOnServer(groupId, "Ben");
        // Anna gives Ben's phone 1 GB of the plan.
        GroupRequest quota = new GroupRequest();
        quota.setGroupId(groupId);
        quota.setAdminPassword(setPlan.controller.syncFetchPreference("guid", ""));
        quota.setDeviceQuotas(Collections.singletonMap(bens, 1L << 30));
        NarwhalApiFactory.create().updateGroup(quota).execute();

        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        for (int i = 0; i < 40 && setPlan.controller.syncFetchAllVelraNexDevices().size() < 2; i++) {
            PlanFlow.idle();
        }
        assertEquals("Ben's phone", setPlan.controller.syncFetchAllVelraNexDevices().get(1).getDisplayName());
        PlanFlow.idle();
        assertEquals(DialogType.NewVelraNexDeviceDialog, home.getCurrentDialog().getDialogType());
    }
}
