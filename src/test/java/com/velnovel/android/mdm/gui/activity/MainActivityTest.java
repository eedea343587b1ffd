package com.velnovel.android.mdm.gui.activity;

import android.content.Intent;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.common.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A phone goes to the phone launch intent, which carries the launching intent's extras. */
    @Test
    public void phoneRoutesToPhoneLaunchWithExtras() throws Exception {
        StartedServices.run();
        Intent start = new Intent().putExtra("clear_thresh", true);
        MainActivity router = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals("com.velnovel.android.mdm.phone.LAUNCH", next.getAction());
        assertTrue(next.getBooleanExtra("clear_thresh", false));
        assertFalse(Startup.isTablet);
    }

    /** A large screen goes to the tablet dashboard. */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenRoutesToTablet() throws Exception {
        StartedServices.run();
        MainActivity router = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("com.velnovel.android.mdm.tablet.LAUNCH", shadowOf(router).getNextStartedActivity().getAction());
        assertTrue(Startup.isTablet);
    }
}
