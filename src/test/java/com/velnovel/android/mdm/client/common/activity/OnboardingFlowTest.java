package com.velnovel.android.mdm.client.common.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorsatia.appsupport.consent.ConsentStates;
import com.lorsatia.appsupport.view.AAUapPermissionView;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.usagestats.UsageAccessWatcher;
import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity;

import app.consent3.ConsentSettings;
import app.injection.AppComponent;
import app.injection.BaseApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowTest {

    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The app with every consent recorded and usage access not granted. */
    private static BaseApplication consentedWithoutUsageAccess() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ((ConsentSettings) ((AppComponent) app.generatedComponent()).consentStore.get())
                .applyConsentState(new ConsentStates(true, true, true, true));
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        return app;
    }

    /**
     * Consent recorded, the tutorial (as the launcher opens it): "Get started" opens the
     * usage-access gate (with its explanation), which opens the battery screen once access is
     * granted; after the battery request the hibernation screen shows its page (title and labelled
     * buttons on screen), with the survey after it (intelligence consent given).
     */
    @Test
    public void onboardingRoutesThroughUsageAccessGate() throws Exception {
        StartedServices.run();
        BaseApplication app = consentedWithoutUsageAccess();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        Intent intent = new Intent(app, OnboardingActivity.class);

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        onboarding.findViewById(R.id.get_started_view).performClick();
        intent = nextStarted(onboarding);
        assertNotNull(intent);
        assertEquals(UapGateActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<UapGateActivity> gateController = Robolectric.buildActivity(UapGateActivity.class, intent).setup();
        UapGateActivity gate = gateController.get();
        assertEquals(gate.getString(R.string.UsagePermissionInstallExplanation), ((TextView) gate.findViewById(R.id.txt_uap_explain1)).getText().toString());
        AAUapPermissionView picture = gate.findViewById(R.id.uap_view);
        assertEquals(gate.getString(R.string.app_name), picture.appName.getText().toString());
        assertTrue(picture.dialogHeader.length() > 0 && picture.permissionCaption.length() > 0 && picture.appIcon.getDrawable() != null);
        gate.findViewById(R.id.btn_give_permission).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted(gate).getAction());

        // The user grants usage access in the system settings and comes back. (Robolectric's
        // AppOpsManager cannot notify a watcher registered for all packages, so the watcher is
        // stopped before the mode changes.)
        gateController.pause();
        Field watcher = UapGateActivity.class.getDeclaredField("usageAccessWatcher");
        watcher.setAccessible(true);
        ((UsageAccessWatcher) watcher.get(gate)).stopWatching();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        gateController.resume();
        intent = nextStarted(gate);
        assertNotNull("the gate started nothing on grant", intent);
        assertEquals(BatteryWhitelistActivity.class.getName(), intent.getComponent().getClassName());

        // Allow: the system asks to ignore battery optimisation; on return the screen routes on.
        BatteryWhitelistActivity battery = Robolectric.buildActivity(BatteryWhitelistActivity.class, intent).setup().get();
        battery.findViewById(R.id.btn_positive).performClick();
        Intent request = nextStarted(battery);
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        shadowOf(battery).receiveResult(request, Activity.RESULT_OK, null);
        intent = nextStarted(battery);
        assertNotNull("the battery screen routed nowhere", intent);
        assertEquals(HibernationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue("intelligence consent given: the survey follows", intent.getBooleanExtra("SHOULD_SHOW_SURVEY", false));
        HibernationActivity hibernation = Robolectric.buildActivity(HibernationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no hibernation page shown", hibernation.getSupportFragmentManager().findFragmentById(R.id.hibernation_fragment_container));
        assertEquals(hibernation.getString(R.string.hibernation_settings_title), ((TextView) hibernation.findViewById(R.id.title)).getText().toString());
        assertEquals(hibernation.getString(R.string.GoToSettings), ((TextView) hibernation.findViewById(R.id.go_to_settings_button)).getText().toString());
        TextView later = hibernation.findViewById(R.id.maybe_later_button);
        assertEquals(hibernation.getString(R.string.hibernation_maybe_later), later.getText().toString());
        assertTrue("the buttons are off the page", later.getHeight() > 0);
    }

    /** A usage-access change that is no grant ends the watch; the gate watches again when it resumes. */
    @Test
    public void gateWatchesAgainAfterAChangeThatIsNoGrant() throws Exception {
        StartedServices.run();
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<UapGateActivity> gateController = Robolectric.buildActivity(UapGateActivity.class).setup();
        Field field = UapGateActivity.class.getDeclaredField("usageAccessWatcher");
        field.setAccessible(true);
        UsageAccessWatcher watcher = (UsageAccessWatcher) field.get(gateController.get());
        UsageAccessWatcher.OpChangedListener first = watcher.listener;

        first.onOpChanged(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getPackageName());
        gateController.pause().resume();

        assertNotNull(watcher.listener);
        assertNotSame(first, watcher.listener);
    }

    /** Without usage access, "Get started" counts the usage-access step among the steps to come. */
    @Test
    public void missingUsageAccessCountsAsAStep() throws Exception {
        StartedServices.run();
        BaseApplication app = consentedWithoutUsageAccess();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.get_started_view).performClick();
        assertEquals(2, app.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).getInt("extra.onboarding.step.count", 0));
    }
}
