package com.velnovel.android.mdm.client.common.activity.summary;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dataplan.ui.SummaryMobileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    /** Home: the mobile page shows the plan period's stored usage of all apps. */
    @Test
    public void mobilePageShowsStoredCycleUsage() throws Exception {
        StartedServices.run();
        long before = StoredUsage.mobileTotal();
        StoredUsage.add("com.example.video", "Video", 10100, 300L * 1024 * 1024);
        StoredUsage.add("com.example.maps", "Maps", 10101, 20L * 1024 * 1024);

        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        SummaryMobileFragment mobile = null;
        for (int i = 0; i < 50 && (mobile == null || mobile.dataCycleUsage < before + 320L * 1024 * 1024); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (mobile == null && f instanceof SummaryMobileFragment) {
                    mobile = (SummaryMobileFragment) f;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        String shown = BinaryUnitType.byteCountToString(home, before + 320L * 1024 * 1024);
        TextView currentUsage = mobile.getView().findViewById(R.id.currentUsage);
        TextView units = mobile.getView().findViewById(R.id.currentUsageUnits);
        assertEquals(shown, currentUsage.getText() + " " + units.getText());
        assertTrue("digits alone: " + shown, currentUsage.getText().toString().matches("[0-9.,]+"));
        assertTrue(currentUsage.getHeight() > 0);
    }
}
