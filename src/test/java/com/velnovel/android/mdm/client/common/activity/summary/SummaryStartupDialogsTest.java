package com.velnovel.android.mdm.client.common.activity.summary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.BatteryWhitelistActivity;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryStartupDialogsTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
    }

    /** Records the hour-0 battery dialog as shown, as home does, for tests of other jobs on home. */
    public static void markFirstBatteryDialogShown() {
        prefs().edit().putLong("first_8_2_1_launch_time", System.currentTimeMillis())
                .putInt("battery_optimisation_severity", BatteryOptimizer.getWhitelistStateDetailed(RuntimeEnvironment.getApplication()))
                .putStringSet("in_app_battery_dialogs_shown", Collections.singleton("0")).commit();
    }

    private static Intent visitHome() {
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Once the engine connection completes, the first home visit completes onboarding and opens the
     * battery screen (hour 0); a second visit doesn't; after 24 hours it opens once more.
     */
    @Test
    public void batteryScreenOpensAtFirstVisitAndAfterADay() throws Exception {
        StartedServices.run();
        Intent first = visitHome();
        assertEquals(BatteryWhitelistActivity.class.getName(), first.getComponent().getClassName());
        assertFalse(first.getBooleanExtra("extra.show.onboarding.step.count", true));
        assertTrue(prefs().getStringSet("in_app_battery_dialogs_shown", null).contains("0"));
        assertFalse(prefs().getBoolean("firstTimeOnSummary", true));

        assertNull(visitHome());

        prefs().edit().putLong("first_8_2_1_launch_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit();
        Intent later = visitHome();
        assertEquals(BatteryWhitelistActivity.class.getName(), later.getComponent().getClassName());
        assertTrue(prefs().getStringSet("in_app_battery_dialogs_shown", null).contains("24"));
    }
}
