package com.velnovel.android.mdm.gui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.gui.phone.activity.PhoneSettingsActivity;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanOverviewFragmentTest {

    private static final long MB = 1048576L;
    private static final Uri USAGE = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/usage");

    private static void engineCounts(ContentResolver resolver, long hour, long bytes) {
        ContentValues row = new ContentValues();
        row.put("network_type", NetworkTypes.NetworkType.HOME.ordinal());
        row.put("start_time", hour);
        row.put("rx_bytes", bytes);
        resolver.insert(USAGE, row);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(250);
    }

    /**
     * The data used typed into the editor replaces what the engine had counted in the period; what the engine
     * counts afterwards is added to it on the overview.
     */
    @Test
    public void enteredUsagePlusLaterCountedUsage() throws Exception {
        StartedServices.run();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        engineCounts(resolver, hour, 100 * MB);

        // The home plan page opened directly, as the area dialog's settings button does.
        Intent intent = DataFormatter.createSettingsIntent()
                .putExtra("plan_page", NetworkTypes.PlanPage.SETTINGS.ordinal())
                .putExtra("area", NetworkTypes.NetworkType.HOME.ordinal());
        PhoneSettingsActivity editor = Robolectric.buildActivity(PhoneSettingsActivity.class, intent).setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.bucket_size_field)).setText("2");
        ((SwitcherView) editor.findViewById(R.id.bucket_unit_switcher)).getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.data_used_field)).setText("500");
        editor.findViewById(R.id.save_button).performClick();

        engineCounts(resolver, hour + 3600000L, 50 * MB);
        PhoneSettingsActivity overview = Robolectric.buildActivity(PhoneSettingsActivity.class, DataFormatter.createSettingsIntent()).setup().get();
        idle();
        assertEquals(overview.getString(R.string.gui_plan_usage, "550 MB", "2 GB"),
                ((TextView) overview.findViewById(R.id.home_usage_text)).getText().toString());
    }

    /** An active monthly home plan with mobile data on shows the overview's upgrade entry. */
    @Test
    public void monthlyHomePlanShowsUpgradeEntry() throws Exception {
        StartedServices.run();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues plan = new ContentValues();
        plan.put("configured", 1);
        plan.put("bucket_size", 2048 * MB);
        plan.put("start_time", System.currentTimeMillis() - 86400000L);
        resolver.update(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/1"), plan, null, null);
        SettingsStore.setDataEnabled(resolver, true);
        AppDataManager.setDataEnabled(true);

        PhoneSettingsActivity overview = Robolectric.buildActivity(PhoneSettingsActivity.class, DataFormatter.createSettingsIntent()).setup().get();
        idle();
        assertEquals(View.VISIBLE, overview.findViewById(R.id.upgrade_container).getVisibility());
    }
}
