package com.velnovel.android.mdm.gui.tablet.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.engine.MdmService;
import com.velnovel.android.mdm.gui.activity.ManagedDialogsShadow;
import com.velnovel.android.mdm.gui.tablet.view.PieChartView;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.util.NetworkTypes;

import data.usage.FakeNetworkStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDashboardTest {

    private static void usage(ContentResolver resolver, int type, long hourStart, int uid, long rx, long tx) {
        ContentValues row = new ContentValues();
        row.put("network_type", type);
        row.put("start_time", hourStart);
        row.put("uid", uid);
        row.put("rx_bytes", rx);
        row.put("tx_bytes", tx);
        resolver.insert(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage"), row);
    }

    /** Before the gui's first start (no stored version) the tablet hands over to the phone home and closes. */
    @Test
    public void withoutSetupOpensThePhoneHome() throws Exception {
        StartedServices.run();
        Startup.started = false;
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("com.velnovel.android.mdm.phone.LAUNCH", shadowOf(dashboard).getNextStartedActivity().getAction());
        assertTrue(dashboard.isFinishing());
    }

    /**
     * The router opens the tablet dashboard: the summary shows each area's usage of this month,
     * summed from the hourly rows (uid -1), and the pie chart draws the apps' shares, each labelled
     * with its usage and share, and in hours once Time is chosen. A tap on an area in the toolbar
     * shows that area's figures at once.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardSummarisesUsageRows() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        // the phone home has been opened once (it stores the app version): the tablet's setup check passes
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NotificationAlerts.KEY_VERSION, "1").commit();
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        ContentResolver resolver = context.getContentResolver();
        usage(resolver, 0, hour, -1, 3000000L, 1000000L);
        usage(resolver, 0, hour - 3600000L, -1, 500000L, 500000L);
        usage(resolver, 2, hour, -1, 2000000L, 0L);
        usage(resolver, 1, hour, -1, 3145728L, 0L);
        usage(resolver, 0, hour, 10001, 3000000L, 0L);
        usage(resolver, 0, hour, 10002, 1000000L, 0L);

        com.velnovel.android.mdm.gui.activity.MainActivity router =
                Robolectric.buildActivity(com.velnovel.android.mdm.gui.activity.MainActivity.class).setup().get();
        Intent launch = shadowOf(router).getNextStartedActivity();
        ResolveInfo target = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // the dashboard starts the legacy engine, which announces its data once it is up (APP_UPDATE)
        shadowOf(Looper.getMainLooper()).idle();
        Intent engine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.velnovel.android.mdm.REGISTER_SERVICE", engine.getAction());
        Robolectric.buildService(MdmService.class, engine).create().startCommand(0, 1);
        String home = "4.77 MB";
        String wifi = "1.91 MB";
        TextView homeUsed = null;
        for (int i = 0; i < 150 && (homeUsed == null || !homeUsed.getText().toString().contains(home)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            homeUsed = (TextView) dashboard.findViewById(R.id.homeUsedText);
            Thread.sleep(100);
        }
        assertTrue("home shows " + homeUsed.getText(), homeUsed.getText().toString().contains(home));
        assertTrue(((TextView) dashboard.findViewById(R.id.wifiUsedText)).getText().toString().contains(wifi));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.bar_chart).getVisibility());

        ArrayList<View> labels = new ArrayList<>();
        for (int i = 0; i < 100 && labels.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dashboard.findViewById(R.id.pieChart).findViewsWithText(labels, ", 75.0%", View.FIND_VIEWS_WITH_TEXT);
            Thread.sleep(100);
        }
        assertEquals("2.86 MB" + ", 75.0%", ((TextView) labels.get(0)).getText().toString());

        PieChartView pie = (PieChartView) dashboard.findViewById(R.id.pieChart);
        Bitmap drawn = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(drawn));
        assertNotEquals("the pie chart draws blank", 0, drawn.getPixel(pie.getWidth() / 2, pie.getHeight() / 3));

        // Time in the pie's data-type selector relabels the slices in hours (one hour each app)
        ((android.widget.Spinner) dashboard.findViewById(R.id.dataTypeSelector)).setSelection(0);
        labels.clear();
        for (int i = 0; i < 100 && labels.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pie.findViewsWithText(labels, ", 50.0%", View.FIND_VIEWS_WITH_TEXT);
            Thread.sleep(100);
        }
        assertEquals("1 h, 50.0%", ((TextView) labels.get(0)).getText().toString());

        dashboard.findViewById(R.id.wifiRadio).performClick();
        assertEquals(wifi, shownUsed(dashboard, wifi));
        dashboard.findViewById(R.id.roamingRadio).performClick();
        assertEquals("3 MB", shownUsed(dashboard, "3 MB"));
    }

    /** The selected area's used figure once it reads {@code expected}, or as it stands after five seconds. */
    private static String shownUsed(MainActivity dashboard, String expected) throws Exception {
        TextView used = (TextView) dashboard.findViewById(R.id.usedValueText);
        for (int i = 0; i < 50 && !(used.isShown() && used.getText().toString().equals(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return used.isShown() ? used.getText().toString() : "(all areas)";
    }

    /**
     * Dialog 75's operator lookup opens the home plan editor over the dashboard, which stays open for Back; a
     * 4 GB plan saved there with 1.25 GB typed as used reads 1.25 GB used and 2.75 GB left on the dashboard's Home.
     */
    @Test
    @Config(shadows = ManagedDialogsShadow.class)
    public void planLookupKeepsTheDashboardOpen() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NotificationAlerts.KEY_VERSION, "1").commit();
        FakeNetworkStats.homeMobileNetwork();
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, new Intent("com.velnovel.android.mdm.tablet.LAUNCH")).setup().get();
        dashboard.showDialog(75);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dashboard).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent settings = null;
        for (int i = 0; i < 100 && settings == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            settings = shadowOf(dashboard).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertEquals(NetworkTypes.PlanPage.SETTINGS.ordinal(), settings.getIntExtra("plan_page", -1));
        assertFalse(dashboard.isFinishing());
        TabletSettingsActivity editor = Robolectric.buildActivity(TabletSettingsActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(250); // the editor ignores taps within 200 ms (wall clock) of its start
        assertTrue(editor.findViewById(R.id.bucket_size_field).isShown());

        ((EditText) editor.findViewById(R.id.bucket_size_field)).setText("4");
        ((SwitcherView) editor.findViewById(R.id.bucket_unit_switcher)).getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.data_used_field)).setText("1.25");
        ((SwitcherView) editor.findViewById(R.id.usage_unit_switcher)).getChildAt(1).performClick();
        editor.findViewById(R.id.save_button).performClick();
        // the engine started by the dashboard announces its data once it is up
        Intent engine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.velnovel.android.mdm.REGISTER_SERVICE", engine.getAction());
        Robolectric.buildService(MdmService.class, engine).create().startCommand(0, 1);
        TextView homeUsed = (TextView) dashboard.findViewById(R.id.homeUsedText);
        for (int i = 0; i < 100 && homeUsed.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        dashboard.findViewById(R.id.mobileRadio).performClick();
        assertEquals("1.25 GB", shownUsed(dashboard, "1.25 GB"));
        assertTrue(((TextView) dashboard.findViewById(R.id.remainingText)).getText().toString().contains("2.75 GB"));
    }
}
