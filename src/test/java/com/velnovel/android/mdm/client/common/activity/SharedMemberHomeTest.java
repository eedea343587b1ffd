package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsReportRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UsageEntry;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.dataplan.ui.SharedUsersFragment;
import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedMemberHomeTest {

    /**
     * Another device made a 6 GB plan and reported 1.3 GB; this device joins it and reports 534 MB.
     * After the screen-on sync, home's shared page lists both devices and counts both usages.
     */
    @Test
    public void memberHomeListsItsOwnDeviceWithTheOthers() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.openSharedPlan();
        GroupResponse group = SharedJoinPlanTest.joinOthersPlan(setPlan, 6L << 30);
        VelraNexDevice own = setPlan.controller.syncFetchVelraNexDevice();
        report(group.getGroupId(), "0f1e2d3c4b5a69788796a5b4c3d2e1f0", null, 1300L << 20);
        report(group.getGroupId(), own.getDeviceId(), own.getSimId(), 534L << 20);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        PlanFlow.idle();

        SharedUsersFragment shared = homeSharedPage(1834L << 20);
        assertEquals(2, shared.summarySeries.deviceUsages.size());
        assertEquals(534L << 20, shared.summarySeries.deviceUsages.get(own));
        assertNotNull(DrawerScreens.findText(shared.sharedUserContainer, own.getDeviceFullName()));
        assertEquals(BinaryUnitType.byteCountToString(shared.getActivity(), (6L << 30) - (1834L << 20)),
                shared.remainingUsage.getText() + " " + shared.remainingUsageUnits.getText());
    }

    /** Opens home and returns its shared page once the page, reloaded each minute, counts this much usage (bounded wait). */
    static SharedUsersFragment homeSharedPage(long total) throws Exception {
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        SharedUsersFragment shared = null;
        for (int i = 0; i < 50 && (shared == null || shared.summarySeries == null || shared.summarySeries.getAdjustedTotal() < total); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            PlanFlow.idle();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                shared = f instanceof SharedUsersFragment ? (SharedUsersFragment) f : shared;
            }
        }
        return shared;
    }

    /** A device's mobile usage for this hour, reported to the server as that device's app does. */
    static void report(String groupId, String deviceId, String simId, long bytes) throws Exception {
        StatsReportRequest report = new StatsReportRequest();
        report.setGroupId(groupId);
        report.setDeviceId(deviceId);
        report.setSimId(simId);
        UsageEntry entry = new UsageEntry();
        entry.setMobileUsage(bytes);
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        report.setEntries(Collections.singletonMap(hour.format(new Date()), entry));
        NarwhalApiFactory.create().sendStatReport(report).execute();
    }
}
