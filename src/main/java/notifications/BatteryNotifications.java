package notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;
import com.velnovel.android.mdm.service.utils.ResourceUtil;

import app.notification.PersistentNotificationService;

import app.status.PendingIntentFlags;

/**
 * The notice that asks the user to exclude the app from battery optimisation. Tapping it opens
 * the whitelist screen that fits the device.
 */
public final class BatteryNotifications {

    /**
     * Id of the battery notice; SummaryActivity cancels this id when no notice is due.
     */
    public static final int NOTIFICATION_ID = 124;

    private BatteryNotifications() {
    }

    /**
     * Posts the battery notice.
     *
     * @param context any context
     * @param ongoing whether the notice stays until the user acts on it (true), or is dismissed on tap
     */
    public static void showPersistentNotification(Context context, boolean ongoing) {
        PersistentNotificationService.createNotificationChannels(context);

        Intent intent = new Intent(context, BatteryOptimizer.getWhitelistActivity(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntentFlags.pendingIntentFlags);

        String text = context.getString(R.string.battery_optimization_notification_text);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default.notification.channel")
                .setSmallIcon(ResourceUtil.getResourceId(context, "ic_notification_statusbar", "drawable"))
                .setContentTitle(context.getString(R.string.battery_optimization_notification_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
