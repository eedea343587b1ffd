package com.velnovel.android.mdm.client.common.activity;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AlreadyPartOfPlanDialog;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.planconfig.SharedJoinPlanFragment;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPlanInviteTest {

    /** Anna owns a plan; Ben's invite link offers to leave it; Continue leaves Anna's group and asks for Ben's PIN. */
    @Test
    public void inviteWhileInAPlanOffersToLeaveAndJoin() throws Exception {
        NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity owned = SharedPlanTest.createOwnedPlan();
        GroupResponse bens = SharedJoinPlanTest.othersPlan(owned, 3L << 30);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).get();
        launcher.launchPlanOrSummary(bens.getGroupPin());
        SetPlanActivity setPlan = PlanFlow.next(launcher, SetPlanActivity.class);
        SharedPlanTest.wait(setPlan);
        DialogFragment offer = (DialogFragment) setPlan.getSupportFragmentManager().findFragmentByTag("showing.dialog");
        assertTrue(offer instanceof AlreadyPartOfPlanDialog);

        offer.getDialog().findViewById(R.id.right_button).performClick();
        SharedPlanTest.wait(setPlan);
        assertNull(setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile).getVelraNexGroup().getServerGroupId());
        assertTrue(setPlan.currentFragment instanceof SharedJoinPlanFragment);
        assertEquals(0, ((app.listener.ChannelHandler) setPlan.planState.stateHolder.state).getType());
        assertEquals(bens.getGroupPin(), ((EditText) setPlan.findViewById(R.id.row_enter_pin).findViewById(R.id.edit_text)).getText().toString());
    }
}
