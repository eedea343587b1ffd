package com.velnovel.android.mdm.client.common.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /** Whether the expanded persistent notification (id 1) shows its Wi-Fi row. */
    static boolean showsWifi(Context app) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification persistent = shadowOf(notifications).getNotification(1);
        return persistent != null && persistent.bigContentView != null
                && persistent.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.wifi_bar).getVisibility() == View.VISIBLE;
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Settings' "Display in persistent notification" rows take effect: the persistent
     * notification shows Wi-Fi usage until the Wi-Fi row is unticked, and shows it again once it
     * is ticked.
     */
    @Test
    public void wifiRowInSettingsShowsOrHidesWifiInThePersistentNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartedServices.run();
        assertTrue("Wi-Fi not shown at first", waitFor(() -> showsWifi(app)));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.wifiRoamingFragment.wifiRow.performClick();
        assertTrue("Wi-Fi still shown", waitFor(() -> !showsWifi(app)));
        settings.wifiRoamingFragment.wifiRow.performClick();
        assertTrue("Wi-Fi not shown again", waitFor(() -> showsWifi(app)));
    }
}
