package com.velnovel.android.mdm.client.common.activity.summary;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.dataplan.ui.SummaryMobileFragment;
import listeners.HiltComponentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    /** Home: the mobile page shows the plan period's stored usage of all apps, and forecasts from the period's history. */
    @Test
    public void mobilePageShowsStoredCycleUsage() throws Exception {
        StartedServices.run();
        long stored = StoredUsage.mobileTotal() + 320L * 1024 * 1024;
        StoredUsage.add("com.example.video", "Video", 10100, 300L * 1024 * 1024);
        // Three hours back, but inside the month (the default plan's period).
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 1);
        StoredUsage.add("com.example.maps", "Maps", 10101, 20L * 1024 * 1024,
                new Date(Math.max(month.getTimeInMillis(), System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3))));

        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        SummaryMobileFragment mobile = null;
        for (int i = 0; i < 50 && (mobile == null || mobile.dataCycleUsage < stored); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (mobile == null && f instanceof SummaryMobileFragment) {
                    mobile = (SummaryMobileFragment) f;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        String shown = BinaryUnitType.byteCountToString(home, stored);
        TextView currentUsage = mobile.getView().findViewById(R.id.currentUsage);
        TextView units = mobile.getView().findViewById(R.id.currentUsageUnits);
        assertEquals(shown, currentUsage.getText() + " " + units.getText());
        assertTrue("digits alone: " + shown, currentUsage.getText().toString().matches("[0-9.,]+"));
        assertTrue(currentUsage.getHeight() > 0);
        assertTrue(mobile.forecastValue > stored);
    }

    /** Home is open when a server's Ok is handed to the screens: home reloads its figures. */
    @Test
    public void homeReloadsOnTheServersAnswer() throws Exception {
        StartedServices.run();
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Date shown = home.lastRefreshDate;

        home.controller.dataManager.onServerResponse(ServerResponseCodeEnum.Ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, home.lastRefreshDate);
    }

    /** The mobile page is created on a host that is no usage screen: it keeps its own permission flag. */
    @Test
    public void mobilePageCreatesOnAnotherHost() {
        PlainHost host = Robolectric.buildActivity(PlainHost.class).setup().get();
        SummaryMobileFragment mobile = new SummaryMobileFragment();
        host.getSupportFragmentManager().beginTransaction().add(mobile, null)
                .setMaxLifecycle(mobile, Lifecycle.State.CREATED).commitNow();
        assertFalse(mobile.usagePermissionNeeded);
    }

    public static class PlainHost extends HiltComponentActivity {
    }
}
