package com.velnovel.android.mdm.gui.phone.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    /** Options: the mobile data switch is stored, and the reporter switch shows the stored reporter setting. */
    @Test
    public void dataSwitchStoredAndReporterShown() throws Exception {
        StartedServices.run();
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        ((SwitcherView) activity.findViewById(R.id.dataSwitcher)).getChildAt(1).performClick();
        for (int i = 0; i < 50 && !SettingsStore.isDataEnabled(resolver); i++) {
            Thread.sleep(100);
        }
        assertTrue(SettingsStore.isDataEnabled(resolver));

        activity.finish();
        ContentValues on = new ContentValues();
        on.put("value", "1");
        resolver.update(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/reporter_enabled"), on, null, null);
        OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(SwitcherView.SwitchPosition.RIGHT, ((SwitcherView) again.findViewById(R.id.reporterSwitcher)).getPosition());
        assertEquals(SwitcherView.SwitchPosition.RIGHT, ((SwitcherView) again.findViewById(R.id.dataSwitcher)).getPosition());
    }

    /** Options: the service switch shows the stored service setting, not the mobile data setting. */
    @Test
    public void serviceSwitchShowsServiceSetting() throws Exception {
        StartedServices.run();
        SettingsStore.setDataEnabled(RuntimeEnvironment.getApplication().getContentResolver(), true);
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertEquals(SwitcherView.SwitchPosition.LEFT, ((SwitcherView) activity.findViewById(R.id.serviceSwitcher)).getPosition());
    }
}
