package com.velnovel.android.mdm.engine;

import android.app.Application;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MdmServiceAlertTest {

    private static final String PROVIDER = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/";

    static void set(ContentResolver resolver, String key, String value) {
        ContentValues row = new ContentValues();
        row.put("value", value);
        resolver.update(Uri.parse(PROVIDER + "context/" + key), row, null, null);
    }

    static int icon(ServiceController<MdmService> service) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification == null ? 0 : notification.icon;
    }

    /** A configured 100 MB home plan (the engine shows its notification with one), and 60 MB used on the network type. */
    static void homePlanWithUsage(ContentResolver resolver, int networkType) {
        ContentValues plan = new ContentValues();
        plan.put("configured", 1);
        plan.put("bucket_size", 100L << 20);
        plan.put("interval_type", 1);
        plan.put("interval_hours", 24);
        plan.put("start_time", System.currentTimeMillis() - 3600000L);
        resolver.update(Uri.parse(PROVIDER + "plan_mode/1"), plan, null, null);
        ContentValues usage = new ContentValues();
        usage.put("network_type", networkType);
        usage.put("start_time", System.currentTimeMillis() - 1000);
        usage.put("rx_bytes", 60L << 20);
        resolver.insert(Uri.parse(PROVIDER + "usage"), usage);
    }

    /**
     * Usage past a 50% alert shows the threshold icon; THRESHOLD_CLEAR acknowledges the alert for
     * the period, and the plain icon comes back while usage stays past it.
     */
    @Test
    public void thresholdClearAcknowledgesThePassedAlert() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        homePlanWithUsage(resolver, 0);
        ContentValues threshold = new ContentValues();
        threshold.put("limit_type", 0);
        threshold.put("value", 50);
        resolver.insert(Uri.parse(PROVIDER + "plan_mode/1/thresholds"), threshold);
        set(resolver, "notif_check_box_state", "1");
        set(resolver, "status_icon", "1");

        ServiceController<MdmService> service = EngineRunner.start(new ArrayList<>());
        assertTrue("no threshold notification", EngineRunner.await(() -> icon(service) == R.drawable.ic_notif_threshold));

        app.sendBroadcast(new Intent("com.velnovel.android.mdm.THRESHOLD_CLEAR"));
        assertTrue("the alert was not cleared", EngineRunner.await(() -> icon(service) == R.drawable.ic_notif_under));
        try (Cursor cursor = resolver.query(Uri.parse(PROVIDER + "plan_mode/1/thresholds"), new String[] { "reached" }, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(2, cursor.getInt(0));
        }
    }
}
