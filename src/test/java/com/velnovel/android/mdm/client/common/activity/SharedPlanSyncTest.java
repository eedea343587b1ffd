package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.provider.Settings;

import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsReportRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UsageEntry;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.db.upgrade.PersistentStoreManager;
import restclient.NarwhalApiFactory;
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
        StatsReportRequest report = new StatsReportRequest();
        report.setGroupId(group.getGroupId());
        report.setDeviceId("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        UsageEntry entry = new UsageEntry();
        entry.setMobileUsage(700L << 20);
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        report.setEntries(Collections.singletonMap(hour.format(new Date()), entry));
        NarwhalApiFactory.create().sendStatReport(report).execute();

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
