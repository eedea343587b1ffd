package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.dialog.BatteryIgnoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkReceiverActivityTest {

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** A requestwhitelist link reaches the receiver, which asks the system to exempt the app. */
    @Test
    public void requestWhitelistLinkAsksForExemption() throws Exception {
        StartedServices.run();
        Intent intent = link("mydatamanager://requestwhitelist");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DeepLinkReceiverActivity.class.getName(), target.activityInfo.name);

        DeepLinkReceiverActivity activity = Robolectric.buildActivity(DeepLinkReceiverActivity.class, intent).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * On a Samsung phone the context-screen link opens the Samsung screen without the step count;
     * "Later" there shows the ignore dialog, whose "Not now" closes the screen. A link for another
     * host starts nothing.
     */
    @Test
    public void contextScreenLinkOpensSamsungScreenAndForeignHostIsIgnored() throws Exception {
        StartedServices.run();
        ShadowBuild.setBrand("samsung");
        DeepLinkReceiverActivity activity = Robolectric.buildActivity(DeepLinkReceiverActivity.class,
                link("mydatamanager://requestwhitelist/show_context_screen")).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatterySamsungWhitelistActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("extra.show.onboarding.step.count", true));

        BatterySamsungWhitelistActivity samsung = Robolectric.buildActivity(BatterySamsungWhitelistActivity.class, intent).setup().get();
        samsung.findViewById(R.id.btn_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) samsung.getSupportFragmentManager().findFragmentByTag("BatteryIgnoreDialog");
        assertTrue(dialog instanceof BatteryIgnoreDialog);
        assertFalse(samsung.isFinishing());
        dialog.getDialog().findViewById(R.id.btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(samsung.isFinishing());

        DeepLinkReceiverActivity other = Robolectric.buildActivity(DeepLinkReceiverActivity.class,
                link("mydatamanager://somethingelse/show_context_screen")).setup().get();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
