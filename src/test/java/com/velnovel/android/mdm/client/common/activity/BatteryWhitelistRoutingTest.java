package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatteryWhitelistRoutingTest {

    /**
     * "Later" on the battery screen once onboarding is complete (as the home screen's reminder
     * opens it): the choice is stored and home opens in a fresh task, even though hibernation is
     * still on for the app.
     */
    @Test
    public void laterAfterOnboardingGoesHome() throws Exception {
        StartedServices.run();
        BatteryWhitelistActivity battery = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
        battery.getPhoenixController().syncUpdatePreference("ONBOARDING_COMPLETE", "1");
        battery = Robolectric.buildActivity(BatteryWhitelistActivity.class,
                new Intent().putExtra("extra.show.onboarding.step.count", false)).setup().get();
        battery.findViewById(R.id.btn_negative).performClick();

        Intent next = OnboardingFlowTest.nextStarted(battery);
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1", battery.getPhoenixController().syncFetchPreference("onboarding.battery.optimization.ignored", "0"));
        assertTrue(battery.isFinishing());
    }
}
