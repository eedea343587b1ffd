package com.velnovel.android.mdm.client.common.activity;

import android.provider.Settings;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AbandonSharePlanDialog;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.NarwhalServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedLeavePlanTest {

    /** A member's shared plan on My plans: Options asks to leave; OK leaves the plan on this device. */
    @Test
    public void memberLeavesTheSharedPlan() throws Exception {
        // The user allows data roaming: My plans asks nothing about roaming first.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.openSharedPlan();
        GroupResponse group = SharedJoinPlanTest.joinOthersPlan(setPlan, 2L << 30);
        assertTrue(setPlan.controller.syncGetIsVelraNexActive());

        PlanActivity plans = PlanFlow.showMyPlans();
        PlanFlow.firstCard(plans).planOptions.performClick();
        PlanFlow.idle();
        AppDialog leave = plans.getCurrentDialog();
        assertTrue(leave instanceof AbandonSharePlanDialog);
        leave.getDialog().findViewById(R.id.right_button).performClick();
        PlanFlow.idle();

        assertFalse(plans.controller.syncGetIsVelraNexActive());
        assertFalse(plans.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile).getIsConfigured());
    }
}
