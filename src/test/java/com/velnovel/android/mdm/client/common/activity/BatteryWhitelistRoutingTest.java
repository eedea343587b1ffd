package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.widget.TextView;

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
     * "Later" ("Not now") on the battery screen once onboarding is complete (as the home screen's
     * reminder opens it; its buttons are labelled): the choice is stored and home opens in a fresh
     * task, even though hibernation is still on for the app.
     */
    @Test
    public void laterAfterOnboardingGoesHome() throws Exception {
        StartedServices.run();
        BatteryWhitelistActivity battery = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
        battery.getPhoenixController().syncUpdatePreference("ONBOARDING_COMPLETE", "1");
        battery = Robolectric.buildActivity(BatteryWhitelistActivity.class,
                new Intent().putExtra("extra.show.onboarding.step.count", false)).setup().get();
        assertEquals(battery.getString(R.string.BatteryOptimizations_Samsung_Dialog_Button_Positive), ((TextView) battery.findViewById(R.id.btn_positive)).getText().toString());
        assertEquals(battery.getString(R.string.BatteryOptimizations_Samsung_Dialog_Button_Negative), ((TextView) battery.findViewById(R.id.btn_negative)).getText().toString());
        battery.findViewById(R.id.btn_negative).performClick();

        Intent next = OnboardingFlowTest.nextStarted(battery);
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1", battery.getPhoenixController().syncFetchPreference("onboarding.battery.optimization.ignored", "0"));
        assertTrue(battery.isFinishing());
    }
}
