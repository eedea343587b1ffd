package com.velnovel.android.mdm.client.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkTemplate;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsResponse;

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
import data.usage.DataUsageCollector;
import data.usage.DataUsageCollectorTest;
import data.usage.FakeNetworkStats;
import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedStatsReportTest {

    /**
     * The owner's shared plan, last reported ten minutes ago: the phone uses 3 MB of mobile data,
     * and the engine's stats timer reports it to the server, where the group's devices see it.
     */
    @Test
    public void mobileUsageIsReportedOnTheStatsTimer() throws Exception {
        FakeNetworkStats netstats = FakeNetworkStats.install();
        FakeNetworkStats.homeMobileNetwork();
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.openSharedPlan();
        DataUsageCollectorTest.acceptTerms();
        SharedPlanTest.create(setPlan, "Anna", "5");
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        SharedPlanTest.wait(setPlan);
        String groupId = server.groupIds().get(0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        PersistentStoreManager.getInstance().updatePersistentContext("last_shared_plan_stats_report_time",
                utc.format(new Date(System.currentTimeMillis() - 10 * 60 * 1000)));
        for (int i = 0; i < 100 && !DataUsageCollector.getInstance().initialUpdateDone; i++) {
            Thread.sleep(100);
        }

        Context app = RuntimeEnvironment.getApplication();
        netstats.add(NetworkTemplate.MATCH_MOBILE, app.getApplicationInfo().uid, 2L << 20, 1L << 20);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long reported = 0;
        for (int i = 0; i < 60 && reported < 3L << 20; i++) {
            PlanFlow.idle();
            StatsResponse stats = NarwhalApiFactory.create()
                    .getStatsDetail(Collections.singletonMap("group_id", groupId)).execute().body();
            reported = stats.getTotalMobileUsage();
        }
        assertEquals(3L << 20, reported);
    }
}
