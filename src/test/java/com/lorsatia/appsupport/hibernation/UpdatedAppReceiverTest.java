package com.lorsatia.appsupport.hibernation;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatedAppReceiverTest {

    static Notification sendAndGet(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2222);
    }

    static void setInstalledVersion(Context context, String versionName) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
    }

    /**
     * After the update named in the manifest, with hibernation on for the app, the receiver posts
     * the disable-hibernation notification; its tap opens the launcher marked as from it.
     */
    @Test
    public void updateShowsHibernationNotification() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        Notification notice = sendAndGet(context, Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNotNull("no hibernation notification", notice);
        assertEquals("Keep the app running", notice.extras.getString(Notification.EXTRA_TITLE));
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.lorsatia.appsupport.intent.extra.HIBERNATION_NOTIFICATION_CLICKED", false));
    }

    /**
     * Another version, no notification permission or an app exempt from hibernation posts nothing;
     * a name with the same version number counts as the same version; the force action posts
     * regardless.
     */
    @Test
    public void versionPermissionAndExemptionRules() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        setInstalledVersion(context, "9.11.0");
        assertNull(sendAndGet(context, Intent.ACTION_MY_PACKAGE_REPLACED));
        setInstalledVersion(context, "v9.10.4-release");
        assertNotNull(sendAndGet(context, Intent.ACTION_MY_PACKAGE_REPLACED));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(sendAndGet(context, Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(sendAndGet(context, "com.lorsatia.appsupport.intent.action.FORCE_HIBERNATION_NOTIFICATION"));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(context.getPackageManager()).setAutoRevokeWhitelisted(true);
        try {
            assertNull(sendAndGet(context, Intent.ACTION_MY_PACKAGE_REPLACED));
        } finally {
            shadowOf(context.getPackageManager()).setAutoRevokeWhitelisted(false);
        }
    }
}
