package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * In a debuggable build the drawer shows DEBUG; its generate-usage button writes usage to the
     * mobile plan's period, and the data generation screen writes its domestic bytes over its days.
     */
    @Test
    public void debugScreenGeneratesUsage() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        StartedServices.run();
        StoredUsage.acceptTerms();
        // A device hands an explicit broadcast to the manifest receiver alone; Robolectric also to
        // the engine service's runtime registration, which is dropped here.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(RuntimeEnvironment.getApplication().getPackageName() + ".DEBUG_COMMANDS")) {
                registered.context.unregisterReceiver(registered.broadcastReceiver);
            }
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(about, "DEBUG");
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        long before = StoredUsage.mobileTotal();
        debug.findViewById(R.id.debug_generate_usage).performClick();
        awaitGenerated();
        assertTrue(StoredUsage.mobileTotal() > before);

        debug.findViewById(R.id.debug_data_generation).performClick();
        Intent form = shadowOf(debug).getNextStartedActivity();
        assertEquals(DebugDataGenerationActivity.class.getName(), form.getComponent().getClassName());
        DebugDataGenerationActivity generation = Robolectric.buildActivity(DebugDataGenerationActivity.class, form).setup().get();
        generation.domesticDataEdit.setText("10");
        generation.periodEdit.setText("2");
        generation.periodUnitButton.performClick();
        PopupMenu units = ((PeriodDropdownClickListener) shadowOf(generation.periodUnitButton).getOnClickListener()).periodPopup;
        ((MenuBuilder) units.getMenu()).performItemAction(units.getMenu().getItem(0), 0);
        assertEquals("days", generation.periodUnitButton.getTag());
        generation.startTodayCheckBox.performClick();
        long now = System.currentTimeMillis(), day = TimeUnit.DAYS.toMillis(1);
        List<PlanConfig> mobile = Collections.singletonList(ServiceLocator.getInstance().getPlanConfig(PlanModeTypeEnum.Mobile, false));
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        long storedBefore = store.fetchTotalUsage(now - 3 * day, now + 2 * day, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, mobile);
        generation.findViewById(R.id.btn_generate).performClick();
        awaitGenerated();
        assertEquals(storedBefore + (10L << 30), store.fetchTotalUsage(now - 3 * day, now + 2 * day, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, mobile));
    }

    /**
     * Delivers the sent command, then waits on the serial executor for the generator's task and
     * then for the usage cache updates it queued.
     */
    static void awaitGenerated() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int pass = 0; pass < 2; pass++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            done.get(2, TimeUnit.MINUTES);
        }
    }

    /** A release build's drawer has no DEBUG item. */
    @Test
    public void releaseDrawerHasNoDebugItem() throws Exception {
        StartedServices.run();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        try {
            DrawerScreens.tapDrawerItem(about, "DEBUG");
        } catch (AssertionError expected) {
            assertNull(shadowOf(about).getNextStartedActivity());
            return;
        }
        throw new AssertionError("the drawer offered DEBUG");
    }
}
