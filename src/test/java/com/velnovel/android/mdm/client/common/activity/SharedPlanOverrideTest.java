package com.velnovel.android.mdm.client.common.activity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedPlanOverrideTest {

    /** Anna's plan with Ben's phone; share plan brings the mobile plan's values over; leaving unsaved keeps the group and both devices. */
    @Test
    public void leavingAPlanOverrideKeepsTheGroup() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity owned = SharedPlanTest.createOwnedPlan();
        SharedGroupRefreshTest.joinOnServer(server.groupIds().get(0), "Ben");
        SharedGroupRefreshTest.refreshADayLater(owned);
        PlanActivity plans = PlanFlow.showMyPlans();
        // What the share item runs once its warning is answered.
        plans.fabFragment.openVelraNexSetup();
        ActivityController<SetPlanActivity> screen = Robolectric.buildActivity(SetPlanActivity.class, shadowOf(plans).getNextStartedActivity()).setup();
        SetPlanActivity setPlan = screen.get();
        SharedPlanTest.wait(setPlan);
        assertTrue(setPlan.planState.hasPendingOverride);
        setPlan.onBackPressed();
        PlanFlow.idle();
        setPlan.currentDialog.getDialog().findViewById(R.id.btn2).performClick();
        screen.pause().stop().destroy();
        PlanFlow.idle();

        assertEquals(server.groupIds().get(0), setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile)
                .getVelraNexGroup().getServerGroupId());
        assertEquals(2, setPlan.controller.syncFetchAllVelraNexDevices().size());
    }
}
