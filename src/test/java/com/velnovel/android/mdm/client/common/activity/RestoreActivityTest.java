package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.dataplan.ui.SummaryMobileFragment;
import app.db.upgrade.PersistentStoreManager;
import app.phoenix.PhoenixController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    private static RestoreActivity openAndPickFirstBackup() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = activity.findViewById(R.id.restore_backup_list);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        return activity;
    }

    private static boolean waitForDialog(RestoreActivity activity) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** A backup in the data export's folder is listed; restoring it brings back the settings it held. */
    @Test
    public void restoreBringsBackTheBackupsSettings() throws Exception {
        StartedServices.run();
        PhoenixController controller = PhoenixController.getInstance();
        controller.syncUpdatePreference("wifi_alignment", "mobile");
        // The backup: a copy of the app's database as it is now, in the folder the data export writes to.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/mdm/backup");
        dir.mkdirs();
        PersistentStoreManager.getInstance().helper.getWritableDatabase()
                .execSQL("VACUUM INTO ?", new Object[] {new File(dir, "backup_1").getPath()});
        controller.syncUpdatePreference("wifi_alignment", "calender");

        RestoreActivity activity = openAndPickFirstBackup();
        assertTrue(waitForDialog(activity));
        assertEquals("mobile", controller.syncFetchPreference("wifi_alignment", ""));
    }

    /** After restoring a backup with other usage, home shows the backup's usage total. */
    @Test
    public void restoredUsageShowsOnHome() throws Exception {
        StartedServices.run();
        long backedUp = StoredUsage.mobileTotal() + (100L << 20);
        StoredUsage.add("com.example.video", "Video", 10100, 100L << 20);
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/mdm/backup");
        dir.mkdirs();
        PersistentStoreManager.getInstance().helper.getWritableDatabase()
                .execSQL("VACUUM INTO ?", new Object[] {new File(dir, "backup_1").getPath()});
        StoredUsage.add("com.example.maps", "Maps", 10101, 200L << 20);
        DebugActivityTest.awaitGenerated();
        assertEquals(backedUp + (200L << 20), StoredUsage.mobileTotal());

        assertTrue(waitForDialog(openAndPickFirstBackup()));
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        SummaryMobileFragment mobile = null;
        for (int i = 0; i < 50 && (mobile == null || mobile.dataCycleUsage != backedUp); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (mobile == null && f instanceof SummaryMobileFragment) {
                    mobile = (SummaryMobileFragment) f;
                }
            }
        }
        assertEquals(backedUp, mobile.dataCycleUsage);
    }

    /** A file that is no database restores nothing and keeps the current settings. */
    @Test
    public void brokenBackupKeepsCurrentData() throws Exception {
        StartedServices.run();
        PhoenixController controller = PhoenixController.getInstance();
        controller.syncUpdatePreference("wifi_alignment", "calender");
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/mdm/backup");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "broken"))) {
            out.write("not a database".getBytes("UTF-8"));
        }

        RestoreActivity activity = openAndPickFirstBackup();
        assertTrue(waitForDialog(activity));
        assertEquals("calender", controller.syncFetchPreference("wifi_alignment", ""));
        assertFalse(activity.isFinishing());
    }
}
