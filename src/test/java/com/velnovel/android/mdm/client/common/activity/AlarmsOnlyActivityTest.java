package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsOnlyActivityTest {

    /** My Alarms from the drawer shows a tab per plan mode with alarms on; the master switch turns them off in the store. */
    @Test
    public void alarmsScreenOpensAndItsSwitchTurnsAlarmsOff() throws Exception {
        StartedServices.run();
        AboutActivity home = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(home, home.getString(R.string.Title_MyAlarms));
        assertNotNull(next);
        assertEquals(AlarmsOnlyActivity.class.getName(), next.getComponent().getClassName());

        AlarmsOnlyActivity alarms = Robolectric.buildActivity(AlarmsOnlyActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.tabLayout.getTabCount() > 0);
        assertTrue(alarms.toggleSwitch.isChecked());

        alarms.findViewById(R.id.toggle_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alarms.toggleSwitch.isChecked());
        assertEquals("false", PersistentStoreManager.getInstance().getStringContext("alerts_enabled", ""));
    }
}
