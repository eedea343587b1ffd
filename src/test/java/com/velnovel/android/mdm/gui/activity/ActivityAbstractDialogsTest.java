package com.velnovel.android.mdm.gui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.phone.activity.BatteryActivity;
import com.velnovel.android.mdm.settings.SettingsStore;

import org.junit.After;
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
public class ActivityAbstractDialogsTest {

    @After
    public void closeScreens() {
        // The buses are static: the screen of one test must not answer the next test's posts.
        Analytics.showDialog.deleteObservers();
        Analytics.showDialogWithArgs.deleteObservers();
    }

    private static String latestTitle() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** A second dialog waits in the queue while one is up and shows once the first is answered; dismissing the list drops what waits. */
    @Test
    public void queueShowsOneDialogAtATime() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(BatteryActivity.class).setup();
        String success = app.getString(R.string.gui_check_success_title);
        String failed = app.getString(R.string.gui_check_fail_title);

        Analytics.showDialog.post(0);
        Analytics.showDialog.post(2);
        assertEquals(success, latestTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(failed, latestTitle());

        // "Check failed" dismisses the whole list: the dialog queued behind it is dropped, and the next one shows at once.
        Analytics.showDialog.post(0);
        assertEquals(failed, latestTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(failed, latestTitle());
        Analytics.showDialog.post(0);
        assertEquals(success, latestTitle());
    }

    /** A registration reported as done is refused when the stored licence has run out: the licence is marked expired and the expiry dialog shows instead. */
    @Test
    public void expiredLicenceRefusesRegistration() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues licence = new ContentValues();
        licence.put("value", "2020-01-31");
        app.getContentResolver().update(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/license"), licence, null, null);
        SettingsStore.setLicenseState(app.getContentResolver(), "1");
        Robolectric.buildActivity(BatteryActivity.class).setup();

        app.sendBroadcast(new Intent("com.velnovel.android.mdm.REGISTER_RESPONSE").putExtra("status", "success"));

        assertEquals(app.getString(R.string.gui_license_expired_title), latestTitle());
        assertEquals("0", SettingsStore.getLicenseState(app.getContentResolver()));
        boolean licensingChange = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            licensingChange |= "com.velnovel.android.mdm.LICENSING_CHANGE".equals(sent.getAction());
        }
        assertTrue(licensingChange);
    }
}
