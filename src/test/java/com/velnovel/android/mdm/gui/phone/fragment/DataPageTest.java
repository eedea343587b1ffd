package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.gui.activity.ManagedDialogsShadow;
import com.velnovel.android.mdm.gui.phone.activity.MainActivity;
import com.velnovel.android.mdm.gui.view.BarChartView;

import com.velnovel.android.mdm.util.NetworkTypes.Granularity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class DataPageTest {

    /** Opens the phone home on the Data page with usage stored at the given time. */
    private static MainActivity openDataPage(Context context, long usedAt) throws InterruptedException {
        ContentValues row = new ContentValues();
        row.put("network_type", 0);
        row.put("start_time", usedAt / 3600000L * 3600000L);
        row.put("rx_bytes", 3000000L);
        context.getContentResolver().insert(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage"), row);

        com.velnovel.android.mdm.gui.activity.MainActivity router =
                Robolectric.buildActivity(com.velnovel.android.mdm.gui.activity.MainActivity.class).setup().get();
        Intent launch = shadowOf(router).getNextStartedActivity();
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, 0).edit().putInt(NotificationAlerts.KEY_CURRENT_PAGE, 1).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return home;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** With usage in this month only, the Data page's month view shows neither arrow: there is no other month to page to. */
    @Test
    public void arrowsStopAtTheStoredMonths() throws Exception {
        StartedServices.run();
        MainActivity home = openDataPage(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        assertEquals(View.GONE, home.findViewById(R.id.back_arrow).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.forward_arrow).getVisibility());
    }

    /** A monthly plan that starts on the 31st: stepping back twelve periods and forward again ends on the current one, whose forward arrow is off. */
    @Test
    public void planPeriodsStepBackToTheCurrentOne() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -14);
        start.set(Calendar.DAY_OF_MONTH, 1);
        while (start.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) {
            start.add(Calendar.MONTH, -1);
        }
        start.set(Calendar.DAY_OF_MONTH, 31);
        start.set(Calendar.HOUR_OF_DAY, 0);
        ContentValues plan = new ContentValues();
        plan.put("configured", 1);
        plan.put("bucket_size", 100L << 20);
        plan.put("start_time", start.getTimeInMillis() / 3600000L * 3600000L);
        context.getContentResolver().update(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/1"), plan, null, null);
        context.getSharedPreferences(NotificationAlerts.PREFS_NAME, 0).edit()
                .putInt(NotificationAlerts.PREFS_NAME + ".data_granularity", Granularity.MOBILE.ordinal()).commit();
        MainActivity home = openDataPage(context, start.getTimeInMillis() + 86400000L);

        // Twelve steps pass a February, where a month added to the period start would drift to the 28th.
        for (int i = 0; i < 24; i++) {
            home.findViewById(i < 12 ? R.id.back_layout : R.id.forward_layout).performClick();
            idle();
        }
        assertEquals(View.GONE, home.findViewById(R.id.forward_arrow).getVisibility());
    }

    /** With bar images on, the Data page's chart, made in code before any chart from a layout, draws its bars. */
    @Test
    public void dataPageChartDrawsBarImages() throws Exception {
        StartedServices.run();
        Field images = Class.forName("com.velnovel.android.mdm.gui.view.BarChartView$ChartLayout").getDeclaredField("barDrawables");
        images.setAccessible(true);
        // No chart from a layout has set the shared bar images yet.
        images.set(null, null);
        Startup.useDrawables = true;
        try {
            MainActivity home = openDataPage(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
            ArrayDeque<View> views = new ArrayDeque<>();
            views.add(home.getWindow().getDecorView());
            View chart = views.pop();
            while (!(chart instanceof BarChartView)) {
                for (int i = 0; chart instanceof ViewGroup && i < ((ViewGroup) chart).getChildCount(); i++) {
                    views.add(((ViewGroup) chart).getChildAt(i));
                }
                chart = views.pop();
            }
            chart.layout(0, 0, 320, 240);
            chart.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        } finally {
            Startup.useDrawables = false;
        }
    }
}
