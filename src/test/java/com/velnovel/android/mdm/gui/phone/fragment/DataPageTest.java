package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.gui.activity.ManagedDialogsShadow;
import com.velnovel.android.mdm.gui.phone.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class DataPageTest {

    /** With usage in this month only, the Data page's month view shows neither arrow: there is no other month to page to. */
    @Test
    public void arrowsStopAtTheStoredMonths() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("network_type", 0);
        row.put("start_time", System.currentTimeMillis() / 3600000L * 3600000L);
        row.put("rx_bytes", 3000000L);
        context.getContentResolver().insert(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage"), row);

        com.velnovel.android.mdm.gui.activity.MainActivity router =
                Robolectric.buildActivity(com.velnovel.android.mdm.gui.activity.MainActivity.class).setup().get();
        Intent launch = shadowOf(router).getNextStartedActivity();
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, 0).edit().putInt(NotificationAlerts.KEY_CURRENT_PAGE, 1).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(View.GONE, home.findViewById(R.id.back_arrow).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.forward_arrow).getVisibility());
    }
}
