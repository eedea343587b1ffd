package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class PlanPageTest {

    private static final String PROVIDER = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/";

    /** The plan page shows the used and remaining bytes of the plan's bucket; the roaming tab switches it to the roaming plan. */
    @Test
    public void planPageShowsUsedOfBucketPerTab() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        plan(resolver, 0, 100L << 20, 60L << 20);
        plan(resolver, 1, 50L << 20, 5L << 20);

        com.velnovel.android.mdm.gui.activity.MainActivity router =
                Robolectric.buildActivity(com.velnovel.android.mdm.gui.activity.MainActivity.class).setup().get();
        Intent launch = shadowOf(router).getNextStartedActivity();
        // The user left the home on the plan page (page 2): it opens there.
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, 0).edit().putInt(NotificationAlerts.KEY_CURRENT_PAGE, 2).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(waitFor(home, "40 MB"));
        home.findViewById(R.id.roamingTabIcon2).performClick();
        assertTrue(waitFor(home, "45 MB"));
    }

    private static void plan(ContentResolver resolver, int type, long bucket, long used) {
        ContentValues plan = new ContentValues();
        plan.put("configured", 1);
        plan.put("bucket_size", bucket);
        plan.put("start_time", System.currentTimeMillis() - 7200000L);
        resolver.update(Uri.parse(PROVIDER + "plan_mode/" + (type * 2 + 1)), plan, null, null);
        ContentValues row = new ContentValues();
        row.put("network_type", type);
        row.put("start_time", System.currentTimeMillis() - 1000);
        row.put("uid", -1);
        row.put("rx_bytes", used);
        resolver.insert(Uri.parse(PROVIDER + "usage"), row);
    }

    /** Waits (bounded) until the plan page's remaining text shows the amount. */
    private static boolean waitFor(MainActivity home, String remaining) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = (TextView) home.findViewById(R.id.remainingText);
            if (text != null && text.getText().toString().contains(remaining)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
