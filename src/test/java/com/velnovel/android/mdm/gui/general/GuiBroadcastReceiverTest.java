package com.velnovel.android.mdm.gui.general;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.gui.phone.activity.BatteryActivity;
import com.velnovel.android.mdm.gui.activity.ManagedDialogsShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogsShadow.class)
public class GuiBroadcastReceiverTest {

    /** The engine's backup result, broadcast to the manifest's receiver, opens dialog 72 naming the backup on the old screen that is up. */
    @Test
    public void backupResultShowsItsDialogOnTheOpenScreen() throws Exception {
        StartedServices.run();
        Robolectric.buildActivity(BatteryActivity.class).setup();

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.velnovel.android.mdm.BACKUP_SUCCESS").putExtra("import_file", "1700000000000"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gui_export_title), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1700000000000"));
    }
}
