package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import app.plan.view.EntryLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HourPickerDialogTest {

    public static class Host extends FragmentActivity implements EntryLoader {
        int chosen = -1;

        public ArrayList getEntries() {
            ArrayList<String> entries = new ArrayList<>();
            for (int hour = 1; hour <= 24; hour++) {
                entries.add(hour + ":00");
            }
            return entries;
        }

        public void clearEntries() {
        }

        public void onEntrySelected(int index) {
            chosen = index;
        }
    }

    /** Shown at 09:00, 11:00 picked and set: the host gets the 11:00 entry. */
    @Test
    public void setHandsTheChosenEntryToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        Bundle args = new Bundle();
        args.putLong("StartDate", start.getTimeInMillis());
        AppDialog.newInstance(DialogType.HourPickerDialog, args).show(host.getSupportFragmentManager(), "hour");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ((AppDialog) host.getSupportFragmentManager().findFragmentByTag("hour")).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(10);
        dialog.findViewById(R.id.button_set).performClick();
        assertEquals(10, host.chosen);
    }
}
