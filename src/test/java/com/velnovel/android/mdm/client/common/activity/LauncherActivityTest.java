package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** On a first start no consent is recorded: the launcher routes to the consent screen. */
    @Test
    public void firstStartRoutesToConsent() throws Exception {
        StartedServices.run();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull("the launcher started no activity", next);
        assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());
    }
}
