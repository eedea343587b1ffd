package app.notification;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import app.context2.ServiceLocator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsagePermissionNotificationTest {

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * On a device with a usage access settings screen, accepting the terms on the consent screen
     * while the app lacks usage access posts the usage-permission notification; once access is
     * granted, the engine's hourly refresh removes it.
     */
    @Test
    public void missingUsageAccessIsNotifiedUntilGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo settingsScreen = new ResolveInfo();
        settingsScreen.activityInfo = new ActivityInfo();
        settingsScreen.activityInfo.packageName = "com.android.settings";
        settingsScreen.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settingsScreen);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        StartedServices.run();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null));
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, next[0]).setup().get();
        assertTrue("consent page not shown", waitFor(() -> consent.findViewById(R.id.allow_button) != null));
        consent.findViewById(R.id.allow_button).performClick();
        assertTrue("no usage-permission notification", waitFor(() -> shadowOf(notifications).getNotification(666) != null));

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ServiceLocator.getInstance().dispatcher.dispatch(ServiceLocator.EVENT_REFRESH, null);
        assertTrue("notification kept after access was granted", waitFor(() -> shadowOf(notifications).getNotification(666) == null));
    }
}
