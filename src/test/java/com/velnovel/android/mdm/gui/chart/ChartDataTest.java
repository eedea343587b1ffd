package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChartDataTest {

    private static void usage(ContentResolver resolver, int type, long start, int uid, long bytes) {
        ContentValues row = new ContentValues();
        row.put("network_type", type);
        row.put("start_time", start);
        row.put("uid", uid);
        row.put("rx_bytes", bytes);
        row.put("tx_bytes", 0L);
        resolver.insert(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage"), row);
    }

    /** 10:00 on the first day of this month. */
    private static Calendar firstDayAt10h() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * A month's chart has a bar per day: the device's hourly rows of a day add up in its bar, rows of
     * another month and apps' rows stay out, and a selected area keeps only its own rows.
     */
    @Test
    public void monthBarsSumTheDaysRowsOfTheSelectedArea() throws Exception {
        StartedServices.run();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Calendar c = firstDayAt10h();
        long firstDay10h = c.getTimeInMillis();
        usage(resolver, 0, firstDay10h, -1, 1000);
        usage(resolver, 0, firstDay10h + 3600000L, -1, 2000);
        usage(resolver, 0, firstDay10h + 3600000L, 10123, 700);
        usage(resolver, 2, firstDay10h + 24 * 3600000L, -1, 500);
        usage(resolver, 0, firstDay10h - 11 * 3600000L, -1, 9000);

        ChartData all = (ChartData) new ChartData().query(resolver, new BillingPeriod(), Granularity.MONTH, null, null);
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), all.getCount());
        assertEquals(3000, all.getBytes(NetworkType.HOME, 0));
        assertEquals(500, all.getBytes(NetworkType.WIFI, 1));
        assertEquals(3000, all.getUsage(NetworkType.HOME));
        assertEquals(3000.0, all.getMaxBytes(), 0.0);

        ChartData wifi = (ChartData) new ChartData().query(resolver, new BillingPeriod(), Granularity.MONTH, null, NetworkType.WIFI);
        assertEquals(0, wifi.getUsage(NetworkType.HOME));
        assertEquals(500, wifi.getUsage(NetworkType.WIFI));
    }

    /**
     * Across a daylight-saving change, a month's bars stay local days (usage late in a day lands in
     * that day's bar), and the 25-hour day it ends on has 25 hour bars, the last one, 23:00, with its usage.
     */
    @Test
    public void barsFollowLocalTimeAcrossDaylightSaving() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            StartedServices.run();
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2025, Calendar.NOVEMBER, 10, 23, 30);
            usage(resolver, 0, c.getTimeInMillis(), -1, 1000);

            ChartData month = (ChartData) new ChartData().query(resolver, new BillingPeriod(c.getTimeInMillis()), Granularity.MONTH, null, null);
            assertEquals(30, month.getCount());
            assertEquals(1000, month.getBytes(NetworkType.HOME, 9));
            assertEquals(10, month.getPeriod(9).getDay());

            c.set(2026, Calendar.NOVEMBER, 1, 23, 30);
            usage(resolver, 0, c.getTimeInMillis(), -1, 21000000);

            ChartData day = (ChartData) new ChartData().query(resolver, new BillingPeriod(c.getTimeInMillis()), Granularity.DAY, null, null);
            assertEquals(25, day.getCount());
            assertEquals(21000000, day.getBytes(NetworkType.HOME, 24));
            assertEquals(23, day.getPeriod(24).getHour());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The apps' pie by time counts an hour in which an app used both the home network and Wi-Fi once. */
    @Test
    public void timePieCountsAnHourOnTwoNetworksOnce() throws Exception {
        StartedServices.run();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Calendar c = firstDayAt10h();
        usage(resolver, 0, c.getTimeInMillis(), 10124, 700);
        usage(resolver, 2, c.getTimeInMillis(), 10124, 300);

        PieChartData pie = new PieChartData();
        pie.setMode(PieChartData.Mode.TIME);
        PieChartData time = (PieChartData) pie.query(resolver, new BillingPeriod(), Granularity.MONTH, null, null);
        assertEquals(1, time.slices.size());
        assertEquals(1, time.slices.get(0).value);
    }
}
