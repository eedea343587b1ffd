package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.client.common.dialog.HistoricalDataConfirmDialog;

import app.dataplan.ui.HistoricalStorageFragment;
import app.dataplan.ui.WifiAlignmentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Settings from the drawer (of the About screen): choosing the plan cycle for Wi-Fi is stored and read back when the screen opens again. */
    @Test
    public void wifiAlignmentChoiceIsStoredAndReadBack() throws Exception {
        StartedServices.run();
        AboutActivity home = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(home, home.getString(R.string.Title_Settings_Camel));
        assertNotNull(next);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WifiAlignmentFragment alignment = settings.alignmentFragment;
        assertTrue(alignment.calendarRadio.isChecked());
        alignment.planCycleRow.performClick();
        assertEquals("mobile", settings.getPhoenixController().syncFetchPreference("wifi_alignment", ""));

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.alignmentFragment.planCycleRadio.isChecked());
        assertFalse(again.alignmentFragment.calendarRadio.isChecked());
    }

    /** A shorter history limit is stored only once its confirmation dialog is answered; "all history" is stored at once. */
    @Test
    public void shorterHistoryLimitWaitsForConfirmation() throws Exception {
        StartedServices.run();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HistoricalStorageFragment storage = settings.dataLimitFragment;
        Menu menu = storage.createDropdownMenu(storage, 0, storage.dataLimitDropdown, storage.dataLimitOptions).getMenu();

        storage.onMenuItemClick(menu.findItem(R.string.HistoricalDataStorage_Data_Limit_3_Months));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", settings.getPhoenixController().syncFetchPreference("historical_usage_data_limit", ""));
        HistoricalDataConfirmDialog dialog = null;
        for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
            if (shown instanceof HistoricalDataConfirmDialog) {
                dialog = (HistoricalDataConfirmDialog) shown;
            }
        }
        assertNotNull(dialog);
        settings.onDialogNegative(dialog);
        assertTrue(settings.getPhoenixController().syncFetchPreference("historical_usage_data_limit", "").contains("\"interval_count\":3"));

        storage.onMenuItemClick(menu.findItem(R.string.HistoricalDataStorage_Data_Limit_All_History));
        assertTrue(settings.getPhoenixController().syncFetchPreference("historical_usage_data_limit", "").contains("\"interval_count\":-1"));
    }
}
