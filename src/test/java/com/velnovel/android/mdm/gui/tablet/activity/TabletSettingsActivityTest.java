package com.velnovel.android.mdm.gui.tablet.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.gui.activity.MainActivity;
import com.velnovel.android.mdm.gui.activity.ManagedDialogsShadow;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabletSettingsActivityTest {

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(250);
    }

    /** Backup: on a tablet the settings list's Backup tab turns auto-backup on and sends a backup request. */
    @Test
    @Config(qualifiers = "large")
    public void backupTabStoresAutoBackupAndRequestsBackup() throws Exception {
        StartedServices.run();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = DataFormatter.createSettingsIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(TabletSettingsActivity.class.getName(), target.activityInfo.name);
        TabletSettingsActivity activity = Robolectric.buildActivity(TabletSettingsActivity.class, intent).setup().get();
        idle();

        ListView list = (ListView) activity.findViewById(R.id.settingsList);
        list.performItemClick(null, 2, 2);
        idle();
        ((SwitcherView) activity.findViewById(R.id.autoBackupSwitcher)).getChildAt(1).performClick();
        ContentResolver resolver = activity.getContentResolver();
        for (int i = 0; i < 50 && !SettingsStore.isBackupEnabled(resolver); i++) {
            Thread.sleep(100);
        }
        assertTrue(SettingsStore.isBackupEnabled(resolver));

        activity.findViewById(R.id.backupButton).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.velnovel.android.mdm.REQUEST_BACKUP", last.getAction());
        assertEquals("1.0", last.getStringExtra("version"));
    }

    /** On a tablet, an alarm's "Alarm settings" (dialog 78) opens settings on the home alarms page. */
    @Test
    @Config(qualifiers = "large", shadows = ManagedDialogsShadow.class)
    public void alarmSettingsOpensTheAlarmsPage() throws Exception {
        StartedServices.run();
        Robolectric.buildActivity(MainActivity.class).setup();
        Analytics.showDialogWithArgs.deleteObservers(); // the bus is static: only this test's screen answers
        TabletSettingsActivity host = Robolectric.buildActivity(TabletSettingsActivity.class, DataFormatter.createSettingsIntent()).setup().get();
        idle();
        Bundle args = new Bundle();
        args.putInt("com.velnovel.android.mdm.interface", 1);
        args.putString("com.velnovel.android.mdm.alarmMsg", "100 MB used");
        shadowOf(host).clearNextStartedActivities();
        Analytics.showDialogWithArgs.post(78, args);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        TabletSettingsActivity settings = Robolectric.buildActivity(TabletSettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(settings.findViewById(R.id.firstLimitInput).isShown());
    }

    /** On a tablet, dialog 75's "set up myself" (the mobile plan tapped with mobile data on) opens the home plan editor. */
    @Test
    @Config(qualifiers = "large")
    public void manualSetUpOpensThePlanEditor() throws Exception {
        StartedServices.run();
        Robolectric.buildActivity(MainActivity.class).setup();
        TabletSettingsActivity host = Robolectric.buildActivity(TabletSettingsActivity.class, DataFormatter.createSettingsIntent()).setup().get();
        idle();
        SettingsStore.setDataEnabled(host.getContentResolver(), true);
        AppDataManager.setDataEnabled(true);
        ((ListView) host.findViewById(R.id.settingsList)).performItemClick(null, 1, 1);
        idle();
        host.findViewById(R.id.home_settings_layout).performClick();
        idle();
        shadowOf(host).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        TabletSettingsActivity settings = Robolectric.buildActivity(TabletSettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(settings.findViewById(R.id.bucket_size_field).isShown());
    }
}
