package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.provider.Settings;

import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.upgrade.PersistentStoreManager;
import servers.NarwhalServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPlanSyncTest {

    /** A member's screen turns on: the engine's regular sync fetches what the other device reported. */
    @Test
    public void screenOnSyncsTheGroupsUsage() throws Exception {
        // The user allows data roaming, so syncs run on Robolectric's roaming network.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.openSharedPlan();
        GroupResponse group = SharedJoinPlanTest.joinOthersPlan(setPlan, 2L << 30);

        // The other device reports 700 MB for this hour.
        SharedMemberHomeTest.report(group.getGroupId(), "0f1e2d3c4b5a69788796a5b4c3d2e1f0", null, 700L << 20);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        boolean synced = false;
        for (int i = 0; i < 40 && !synced; i++) {
            PlanFlow.idle();
            for (VelraNexUsage usage : PersistentStoreManager.getInstance().helper.getVelraNexUsageDao().queryForAll()) {
                synced |= usage.getUsage() == 700L << 20;
            }
        }
        assertTrue(synced);
    }
}
