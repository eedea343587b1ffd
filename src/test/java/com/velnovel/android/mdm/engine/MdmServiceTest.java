package com.velnovel.android.mdm.engine;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MdmServiceTest {

    private static final String PROVIDER = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();

    /** REQUEST_WIDGET_UPDATE: the widget gets the home plan's usage in its period from the usage rows. */
    @Test
    public void widgetUpdateCarriesThePlanPeriodsUsage() throws Exception {
        StartedServices.run();
        ContentResolver resolver = app.getContentResolver();
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.HOUR_OF_DAY, 0);
        monthStart.set(Calendar.MINUTE, 0);
        ContentValues plan = new ContentValues();
        plan.put("configured", 1);
        plan.put("bucket_size", 100L << 20);
        plan.put("start_time", monthStart.getTimeInMillis());
        assertEquals(1, resolver.update(Uri.parse(PROVIDER + "plan_mode/1"), plan, null, null));
        long now = System.currentTimeMillis();
        for (long hour : new long[] { now - now % 3600000L, monthStart.getTimeInMillis() - 3600000L }) {
            ContentValues usage = new ContentValues();
            usage.put("network_type", 0);
            usage.put("start_time", hour);
            usage.put("rx_bytes", 20L << 20);
            usage.put("tx_bytes", 10L << 20);
            resolver.insert(Uri.parse(PROVIDER + "usage"), usage);
        }

        EngineRunner.start(received, "com.velnovel.android.mdm.WIDGET_UPDATE");
        app.sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        assertTrue("no WIDGET_UPDATE", EngineRunner.await(() -> !received.isEmpty()));

        Intent update = received.get(0);
        // Only the row of this period counts, not the one of the hour before it began.
        assertEquals(30L << 20, update.getLongExtra("consumed_home", -1));
        assertEquals(100L << 20, update.getLongExtra("limit_home", -1));
        assertFalse(update.getBooleanExtra("is_unlimited_home", true));
        int hoursIn = update.getIntExtra("hours_in_home", -1);
        assertTrue(hoursIn >= 0);
        assertEquals(update.getIntExtra("hours_in_cycle_home", -1), hoursIn + update.getIntExtra("hours_left_home", -1));
    }
}
