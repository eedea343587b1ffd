package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.widget.RadioButton;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.phoenix.PhoenixController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiAlignmentActivityTest {

    /** The stored alignment is shown (calendar when none is stored); choosing the plan cycle stores "mobile", the calendar month "calender". */
    @Test
    public void choosingPlanCycleThenCalendarStoresEach() throws Exception {
        StartedServices.run();
        WifiAlignmentActivity activity = Robolectric.buildActivity(WifiAlignmentActivity.class).setup().get();
        RadioButton calendar = activity.findViewById(R.id.wifi_alignment_calendar);
        for (int i = 0; i < 50 && !calendar.isChecked(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(calendar.isChecked());

        RadioButton mobile = activity.findViewById(R.id.wifi_alignment_mobile);
        mobile.setPressed(true);
        mobile.performClick();
        assertEquals("mobile", PhoenixController.getInstance().syncFetchPreference("wifi_alignment", ""));

        mobile.setPressed(false);
        calendar.setPressed(true);
        calendar.performClick();
        assertEquals("calender", PhoenixController.getInstance().syncFetchPreference("wifi_alignment", ""));
    }
}
