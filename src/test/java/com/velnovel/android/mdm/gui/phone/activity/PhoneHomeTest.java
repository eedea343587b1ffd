package com.velnovel.android.mdm.gui.phone.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.gui.adapter.CarouselAdapter;
import com.velnovel.android.mdm.gui.adapter.CarouselPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    /** The launcher router opens the phone home: four carousel pages, the overview showing this month's mobile usage. */
    @Test
    public void routerOpensCarouselWithUsage() throws Exception {
        StartedServices.run();
        android.content.Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("network_type", 0);
        row.put("start_time", System.currentTimeMillis() / 3600000L * 3600000L);
        row.put("uid", -1);
        row.put("rx_bytes", 3000000L);
        row.put("tx_bytes", 1000000L);
        context.getContentResolver().insert(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage"), row);

        com.velnovel.android.mdm.gui.activity.MainActivity router =
                Robolectric.buildActivity(com.velnovel.android.mdm.gui.activity.MainActivity.class).setup().get();
        Intent launch = shadowOf(router).getNextStartedActivity();
        ResolveInfo target = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        CarouselPager pager = (CarouselPager) home.findViewById(R.id.carousel_pager);
        assertEquals(4, ((CarouselAdapter) pager.getAdapter()).getRealCount());

        String expected = "3.81 MB";
        TextView used = null;
        for (int i = 0; i < 50 && (used == null || !used.getText().toString().contains(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            used = (TextView) home.findViewById(R.id.overviewHomeText);
            Thread.sleep(100);
        }
        assertTrue("overview shows " + (used == null ? null : used.getText()), used != null && used.getText().toString().contains(expected));
    }
}
