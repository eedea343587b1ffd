package com.velnovel.android.mdm.gui.phone.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsActivityTest {

    private static final long MB = 1048576L;
    private static final long GB = 1073741824L;

    /** The settings intent opens the phone settings screen (the plan overview), its taps waiting out the 200 ms guard. */
    private PhoneSettingsActivity openSettings() throws Exception {
        StartedServices.run();
        Intent intent = DataFormatter.createSettingsIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PhoneSettingsActivity.class.getName(), target.activityInfo.name);
        PhoneSettingsActivity activity = Robolectric.buildActivity(PhoneSettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the pending work; the screens ignore taps within 200 ms (wall clock) of their start. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(250);
    }

    /** Plan editor: the home plan row opens the editor on a recurring plan with a limit (its unlimited switch Off, lit, and hidden for a one-time plan); 2 GB with 500 MB used is saved and the provider holds it. */
    @Test
    public void planEditorSavesHomePlan() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        activity.findViewById(R.id.home_settings_layout).performClick();
        idle();
        SwitcherView unlimited = (SwitcherView) activity.findViewById(R.id.plan_switcher);
        assertEquals(activity.getColor(R.color.gui_switcher_on_fill), ((GradientDrawable) unlimited.getChildAt(0).getBackground()).getColor().getDefaultColor());
        activity.findViewById(R.id.plan_right_label).performClick();
        idle();
        assertFalse(unlimited.isShown());
        activity.findViewById(R.id.plan_left_label).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.bucket_size_field)).setText("2");
        ((SwitcherView) activity.findViewById(R.id.bucket_unit_switcher)).getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.data_used_field)).setText("500");
        activity.findViewById(R.id.save_button).performClick();
        idle();

        Plan plan = PlanController.getPlan(activity.getContentResolver(), NetworkType.HOME, false);
        assertEquals(2 * GB, plan.getBucketSize());
        assertEquals(500 * MB, plan.getDataUsed());
        assertEquals(4, plan.getIntervalType());
        assertTrue(activity.isFinishing());
    }

    /** The opened alerts page is all the screen shows, the overview hidden below it, and its switch labels keep to one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alertsPageShownAlone() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        activity.findViewById(R.id.home_alarms_layout).performClick();
        idle();

        View page = activity.getSupportFragmentManager().findFragmentById(R.id.plan_overview_fragment).getView();
        assertTrue(drawn(page).sameAs(drawn(activity.findViewById(R.id.phone_settings_root))));
        assertEquals(1, ((TextView) ((SwitcherView) activity.findViewById(R.id.notifFirstSwitcher)).getChildAt(0)).getLineCount());
        assertEquals(1, ((TextView) ((SwitcherView) activity.findViewById(R.id.firstUnitSwitcher)).getChildAt(0)).getLineCount());
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A saved 2 GB plan with 500 MB used, opened again and saved unchanged, keeps its usage. */
    @Test
    public void reopenedPlanKeepsItsUsage() throws Exception {
        planEditorSavesHomePlan();
        PhoneSettingsActivity activity = Robolectric.buildActivity(PhoneSettingsActivity.class, DataFormatter.createSettingsIntent()).setup().get();
        idle();
        activity.findViewById(R.id.home_settings_layout).performClick();
        idle();
        activity.findViewById(R.id.save_button).performClick();
        idle();

        Plan plan = PlanController.getPlan(activity.getContentResolver(), NetworkType.HOME, true);
        assertEquals(2 * GB, plan.getBucketSize());
        assertEquals(500 * MB, plan.getDataUsed());
    }

    /** Alerts of 1.5 GB and 2 GB, opened again and confirmed unchanged, are both kept. */
    @Test
    public void reopenedAlertsKept() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        activity.findViewById(R.id.home_alarms_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.firstLimitInput)).setText("1.5");
        ((SwitcherView) activity.findViewById(R.id.firstUnitSwitcher)).getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.secondLimitInput)).setText("2");
        ((SwitcherView) activity.findViewById(R.id.secondUnitSwitcher)).getChildAt(1).performClick();
        activity.findViewById(R.id.confirmButton).performClick();
        idle();
        activity.findViewById(R.id.home_alarms_layout).performClick();
        idle();
        activity.findViewById(R.id.confirmButton).performClick();
        idle();

        List<NotifThresholdDao.NotifThreshold> saved = NotifThresholdDao.load(activity.getContentResolver(), NetworkType.HOME);
        assertEquals(3 * GB / 2, saved.get(0).bytes);
        assertEquals(2 * GB, saved.get(1).bytes);
    }

    /** Alert thresholds: the home alerts row opens the editor; an enabled 100 MB alert and a 1 GB one are saved. */
    @Test
    public void alertThresholdsSaved() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        activity.findViewById(R.id.home_alarms_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.firstLimitInput)).setText("100");
        ((SwitcherView) activity.findViewById(R.id.notifFirstSwitcher)).getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.secondLimitInput)).setText("1");
        ((SwitcherView) activity.findViewById(R.id.secondUnitSwitcher)).getChildAt(1).performClick();
        activity.findViewById(R.id.confirmButton).performClick();
        idle();

        ContentResolver resolver = activity.getContentResolver();
        List<NotifThresholdDao.NotifThreshold> saved = NotifThresholdDao.load(resolver, NetworkType.HOME);
        assertEquals(3, saved.size());
        assertEquals(100 * MB, saved.get(0).bytes);
        assertTrue(saved.get(0).enabled);
        assertEquals(GB, saved.get(1).bytes);
        assertFalse(saved.get(1).enabled);
        // Back on the overview, the home alerts row counts both alerts, on or off turning off data.
        assertEquals(activity.getString(R.string.gui_alerts_count, 2), ((TextView) activity.findViewById(R.id.home_status_text)).getText().toString());
    }

    /** An alert set only in the second slot stays there, and saving it again keeps its reached state. */
    @Test
    public void alertKeepsItsSlotAndReachedState() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        ContentResolver resolver = activity.getContentResolver();
        Uri thresholds = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/1/thresholds");
        activity.findViewById(R.id.home_alarms_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.secondLimitInput)).setText("200");
        activity.findViewById(R.id.confirmButton).performClick();
        idle();
        ContentValues reached = new ContentValues();
        reached.put("reached", 1);
        resolver.update(thresholds, reached, null, null);
        activity.findViewById(R.id.home_alarms_layout).performClick();
        idle();
        activity.findViewById(R.id.confirmButton).performClick();
        idle();

        assertEquals(200 * MB, NotifThresholdDao.load(resolver, NetworkType.HOME).get(1).bytes);
        try (Cursor cursor = resolver.query(thresholds, new String[] { "reached" }, "value = ?", new String[] { String.valueOf(200 * MB) }, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    /** Wi-Fi period: the Wi-Fi row opens the period chooser; the billing day is stored and shown on the overview. */
    @Test
    public void wifiPeriodSaved() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        activity.findViewById(R.id.wifi_settings_layout).performClick();
        idle();
        activity.findViewById(R.id.billing_row).performClick();
        activity.findViewById(R.id.save_button).performClick();
        idle();

        assertEquals(NetworkTypes.Period.BILLING_DAY, SettingsStore.getPlanPeriod(activity.getContentResolver()));
        assertEquals(activity.getString(R.string.gui_billing_day), ((TextView) activity.findViewById(R.id.plan_summary_text)).getText().toString());
    }

    /** Two alerts of the same amount are refused with a notice and nothing is saved. */
    @Test
    public void equalAlertAmountsRefused() throws Exception {
        PhoneSettingsActivity activity = openSettings();
        activity.findViewById(R.id.roaming_alarms_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.firstLimitInput)).setText("100");
        ((EditText) activity.findViewById(R.id.thirdLimitInput)).setText("100");
        activity.findViewById(R.id.confirmButton).performClick();
        idle();

        assertEquals(activity.getString(R.string.gui_duplicate_thresholds), ShadowToast.getTextOfLatestToast());
        assertTrue(NotifThresholdDao.load(activity.getContentResolver(), NetworkType.ROAMING).isEmpty());
    }
}
