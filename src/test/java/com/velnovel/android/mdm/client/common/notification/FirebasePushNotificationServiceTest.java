package com.velnovel.android.mdm.client.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushNotificationServiceTest {

    /** A push message with a notification part is shown on the channel the service creates; a data-only one is not. */
    @Test
    public void pushMessageIsShownAsNotification() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentServices(push, 0);
        assertEquals(1, handlers.size());
        Class<? extends FirebasePushNotificationService> type = Class.forName(handlers.get(0).serviceInfo.name).asSubclass(FirebasePushNotificationService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildService(type, new Intent(push).putExtra("offer", "1")).create().startCommand(0, 1);
        assertNull(shadowOf(manager).getNotification(0));

        Robolectric.buildService(type, new Intent(push).putExtra("gcm.notification.title", "Hello")
                .putExtra("gcm.notification.body", "Your plan renews tomorrow")).create().startCommand(0, 2);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your plan renews tomorrow", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(shown.getChannelId(), manager.getNotificationChannel(shown.getChannelId()).getId());
    }
}
