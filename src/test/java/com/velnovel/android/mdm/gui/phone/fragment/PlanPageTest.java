package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.activity.ManagedDialogsShadow;
import com.velnovel.android.mdm.gui.phone.activity.MainActivity;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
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

        MainActivity home = openPlanPage(context);

        assertTrue(waitFor(home, R.id.remainingText, "40 MB"));
        home.findViewById(R.id.roamingTabIcon2).performClick();
        assertTrue(waitFor(home, R.id.remainingText, "45 MB"));
    }

    /** The status line counts the plan's period, not the calendar month; the Wi-Fi tab shows the month's share that went over Wi-Fi. */
    @Test
    public void statusCountsThePlanPeriodAndWifiTabShowsItsShare() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        plan(resolver, 0, 100L << 20, 5L << 20);
        ContentValues period = new ContentValues();
        period.put("start_time", now - 45 * 86400000L);
        period.put("interval_type", 1);
        period.put("interval_hours", 1440);
        resolver.update(Uri.parse(PROVIDER + "plan_mode/1"), period, null, null);
        ContentValues row = new ContentValues();
        row.put("network_type", 0);
        row.put("start_time", now - 40 * 86400000L);
        row.put("rx_bytes", 7L << 20);
        resolver.insert(Uri.parse(PROVIDER + "usage"), row);
        row.put("network_type", 2);
        row.put("start_time", now - 1000);
        row.put("rx_bytes", 15L << 20);
        resolver.insert(Uri.parse(PROVIDER + "usage"), row);

        MainActivity home = openPlanPage(context);

        assertTrue(waitFor(home, R.id.planPageStatus, "12 MB of 100 MB used"));
        home.findViewById(R.id.wifiTabIcon2).performClick();
        for (int i = 0; i < 60 && home.findViewById(R.id.wifiOnlyRow).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.wifiOnlyRow).getVisibility());
        assertTrue(waitFor(home, R.id.wifiPercentText, "75% of your data went over Wi-Fi"));
        // The home remembers the tab: back to the mobile one, as the other tests start there.
        home.findViewById(R.id.homeTabIcon2).performClick();
        assertTrue(waitFor(home, R.id.planPageTitle, "Mobile plan"));
    }

    /** A typed "data used" counts on the status line as in the rows: 700 MB typed over 120 MB counted reads 700 MB of 2 GB. */
    @Test
    public void statusLineCountsTheTypedDataUsed() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        plan(resolver, 0, 2048L << 20, 120L << 20);
        PlanController.setRecurringMainPlan(resolver, NetworkType.HOME,
                new Plan(2048L << 20, new BillingPeriod(System.currentTimeMillis() - 7200000L), 4, 0, 0, 700L << 20));

        MainActivity home = openPlanPage(context);
        // The home remembers the tab another test left it on.
        home.findViewById(R.id.homeTabIcon2).performClick();

        assertTrue(waitFor(home, R.id.timeUsedText, "700 MB"));
        assertTrue(waitFor(home, R.id.planPageStatus, "700 MB of 2 GB used"));
    }

    /** Starts the app from its launcher router, with the home left on the plan page (page 2): it opens there. */
    private static MainActivity openPlanPage(Context context) {
        com.velnovel.android.mdm.gui.activity.MainActivity router =
                Robolectric.buildActivity(com.velnovel.android.mdm.gui.activity.MainActivity.class).setup().get();
        Intent launch = shadowOf(router).getNextStartedActivity();
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, 0).edit().putInt(NotificationAlerts.KEY_CURRENT_PAGE, 2).commit();
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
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

    /** Waits (bounded) until the plan page's text view shows the text. */
    private static boolean waitFor(MainActivity home, int id, String shown) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = (TextView) home.findViewById(id);
            if (text != null && text.getText().toString().contains(shown)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
