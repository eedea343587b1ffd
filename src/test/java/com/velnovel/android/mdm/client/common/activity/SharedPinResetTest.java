package com.velnovel.android.mdm.client.common.activity;


import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import app.db.upgrade.PersistentStoreManager;
import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedPinResetTest {

    /** The owner's shared plan a week on: its PIN has expired; tapping it on My plans gets a new PIN from the server. */
    @Test
    public void ownerRenewsAnExpiredPin() throws Exception {
        NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.createOwnedPlan();
        VelraNexGroup group = setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile).getVelraNexGroup();
        String oldPin = group.getGroupPin();
        group.setPinExpiryTimestamp(new Date(System.currentTimeMillis() - 1000));
        PersistentStoreManager.getInstance().updateVelraNexGroup(group);

        PlanActivity plans = PlanFlow.showMyPlans();
        for (int i = 0; i < 10 && PlanFlow.firstCard(plans) == null; i++) {
            PlanFlow.idle();
        }
        PlanFlow.firstCard(plans).pinContainer.performClick();
        for (int i = 0; i < 10; i++) {
            PlanFlow.idle();
        }

        GroupResponse onServer = NarwhalApiFactory.create()
                .getGroup(Collections.singletonMap("group_id", group.getServerGroupId())).execute().body();
        assertNotEquals(oldPin, onServer.getGroupPin());
        assertEquals(onServer.getGroupPin(), plans.controller
                .syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile).getVelraNexGroup().getGroupPin());
    }
}
