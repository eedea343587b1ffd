package com.velnovel.android.mdm.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class PlanControllerTest {

    private static final String PROVIDER = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/";
    private static final long MB = 1048576L;

    private static BillingPeriod day(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return new BillingPeriod(calendar.getTimeInMillis());
    }

    /** Monthly periods start on the plan's day (the month's last day when it is shorter), before the start too, each a new object. */
    @Test
    public void monthlyPeriodsStartOnThePlansDay() {
        BillingPeriod start = day(2025, Calendar.JANUARY, 31, 0);
        assertEquals(day(2025, Calendar.FEBRUARY, 28, 0), PlanController.alignToPlan(day(2025, Calendar.MARCH, 5, 9), start, 4, 0));
        assertEquals(day(2025, Calendar.MARCH, 31, 0), PlanController.alignToPlan(day(2025, Calendar.MARCH, 31, 9), start, 4, 0));
        assertEquals(day(2025, Calendar.MARCH, 31, 0), PlanController.getPlanEnd(day(2025, Calendar.FEBRUARY, 28, 0), start, 4, 0));
        assertEquals(day(2024, Calendar.NOVEMBER, 30, 0), PlanController.alignToPlan(day(2024, Calendar.DECEMBER, 15, 9), start, 4, 0));
        BillingPeriod first = PlanController.alignToPlan(day(2025, Calendar.FEBRUARY, 2, 9), start, 4, 0);
        assertEquals(start, first);
        assertNotSame(start, first);
    }

    /** "Used" counts the current period: a figure typed in an earlier period is dropped, and a one-time plan's count ends with it. */
    @Test
    public void usedCountsTheCurrentPeriodOnly() throws Exception {
        StartedServices.run();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long now = System.currentTimeMillis() / 3600000L * 3600000L;
        BillingPeriod start = new BillingPeriod(now - 400 * 86400000L);
        BillingPeriod earlier = PlanController.alignToPlan(new BillingPeriod(now - 40 * 86400000L), start, 4, 0);
        plan(resolver, NetworkType.HOME, start.getTimeMillis(), 0, 0, 2048 * MB, earlier.getTimeMillis());
        usage(resolver, NetworkType.HOME, now, 3 * MB);
        assertEquals(3 * MB, PlanController.getPlan(resolver, NetworkType.HOME, false).getDataUsed());

        plan(resolver, NetworkType.ROAMING, now - 240 * 3600000L, -1, 48, 0, 0);
        usage(resolver, NetworkType.ROAMING, now - 239 * 3600000L, 5 * MB);
        usage(resolver, NetworkType.ROAMING, now, 7 * MB);
        assertEquals(5 * MB, PlanController.getPlan(resolver, NetworkType.ROAMING, false).getDataUsed());
    }

    private static void plan(ContentResolver resolver, NetworkType type, long start, int intervalType, int hours, long offset, long offsetStart) {
        ContentValues plan = new ContentValues();
        plan.put("configured", 1);
        plan.put("bucket_size", 4096 * MB);
        plan.put("start_time", start);
        plan.put("interval_type", intervalType);
        plan.put("interval_hours", hours);
        plan.put("used_offset", offset);
        plan.put("offset_start", offsetStart);
        resolver.update(Uri.parse(PROVIDER + "plan_mode/" + (type.ordinal() * 2 + 1)), plan, null, null);
    }

    private static void usage(ContentResolver resolver, NetworkType type, long hour, long bytes) {
        ContentValues row = new ContentValues();
        row.put("network_type", type.ordinal());
        row.put("start_time", hour);
        row.put("rx_bytes", bytes);
        resolver.insert(Uri.parse(PROVIDER + "usage"), row);
    }
}
