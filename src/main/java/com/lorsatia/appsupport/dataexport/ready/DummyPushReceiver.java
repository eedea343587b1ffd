/*
 * Handles export status broadcasts. When a broadcast carries the ready extra, it finds the active
 * export through an ExportNotifier and saves that export's status as ready. It then tells the
 * notifier the status changed and posts a notification that opens DataExportActivity. The notifier
 * is built from the receiving context only while the public field is still null, so a notifier
 * already set there is reused. Nothing happens for other actions, a null context, a false or
 * missing extra, no export id, or an export already ready or downloaded.
 */
package com.lorsatia.appsupport.dataexport.ready;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lorsatia.appsupport.dataexport.DataExportActivity;

import com.sdk.support.R;
import com.sdk.support.export.notify.ExportNotifier;
import com.sdk.support.export.status.ExportStatus;
import com.sdk.support.export.store.ExportStore;

/**
 * BroadcastReceiver that receives export status broadcasts and shows a notification
 * once an export is ready.
 */

public final class DummyPushReceiver extends BroadcastReceiver {

    /**
     * Supplies the status store, notification settings and notification manager; it is filled in
     * on first use only when nothing was assigned beforehand.
     */
    public ExportNotifier helper;

    /**
     * Overridden method from BroadcastReceiver
     *
     * This method is called when an export status broadcast is received.
     *
     * @param context The context the receiver is running in.
     * @param intent The intent of this broadcast call.
     */
    @Override public void onReceive(Context context, Intent intent) {
        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        // Only this exact action is handled. The ready extra defaults to false, so a broadcast
        // without it does no work.
        if (action != null && action.equals("com.lorsatia.appsupport.dataexport.ACTION_STATUS")) {
            boolean exportReady = intent.getBooleanExtra("com.lorsatia.appsupport.dataexport.EXTRA_READY", false);

            if (context != null) {
                if (helper == null) {
                    helper = new ExportNotifier(context);
                }
                ExportNotifier notifier = helper;
                if (notifier != null && exportReady) {
                    Number exportId = notifier.getExportId();
                    // Without an active export id there is no status to update, so nothing is
                    // stored or posted.
                    if (exportId != null) {
                        long id = exportId.longValue();
                        ExportStatus status = notifier.store.get(id);
                        // Once the saved status reports ready, later broadcasts for the same id
                        // stop here, so repeated broadcasts do not post again.
                        if (!status.isReady() && !status.isDownloaded()) {
                            // Store a copy of the status with only the ready flag set (mask 5 keeps the other fields)
                            ExportStore store = notifier.store;
                            store.save(ExportStatus.copy(store.get(id), 0L, true, false, 5));
                            // Runs after the save, so anything it triggers reads the updated
                            // status.
                            notifier.onStatusChanged();

                            NotificationManagerCompat notificationManagerCompat =
                                    NotificationManagerCompat.from(notifier.context);
                            int notificationId = notifier.notificationConfig.getNotificationId();

                            // Make sure the notification channel exists
                            String channelId;
                            // Notification channels exist from API 26. Below that the builder
                            // ignores the channel id, so the default id is simply passed along.
                            if (Build.VERSION.SDK_INT >= 26) {
                                channelId = notifier.notificationConfig.channelId;
                                boolean channelExists;
                                try {
                                    NotificationManager notificationManager = notifier.notificationManager;
                                    channelExists = (notificationManager != null
                                            ? notificationManager.getNotificationChannel(channelId) : null) != null;
                                } catch (Exception e) {
                                    channelExists = false;
                                }
                                // Only the default channel is created, never the configured one,
                                // and the notification then uses the default channel id.
                                // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT.
                                if (!channelExists) {
                                    NotificationChannel channel = new NotificationChannel(
                                            notifier.defaultChannelId, notifier.defaultChannelName, 3);
                                    channel.setDescription(notifier.defaultChannelDescription);
                                    NotificationManager notificationManager = notifier.notificationManager;
                                    if (notificationManager != null) {
                                        notificationManager.createNotificationChannel(channel);
                                    }
                                    channelId = notifier.defaultChannelId;
                                }
                            } else {
                                channelId = notifier.defaultChannelId;
                            }

                            Context notifierContext = notifier.context;
                            // Request code 0 with the same target intent gives the same
                            // PendingIntent on every post. FLAG_IMMUTABLE is required for apps
                            // targeting recent Android versions.
                            PendingIntent contentIntent = PendingIntent.getActivity(notifierContext, 0,
                                    new Intent(notifierContext, DataExportActivity.class),
                                    PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                    notifier.context.getApplicationContext(), channelId);
                            builder.setSmallIcon(notifier.notificationConfig.smallIcon);
                            builder.setLargeIcon(BitmapFactory.decodeResource(
                                    notifier.context.getResources(), notifier.notificationConfig.largeIcon));
                            builder.setContentTitle(notifier.context.getString(R.string.as_de_notification_title));
                            builder.setContentText(notifier.context.getString(R.string.as_de_notification_content));
                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.bigText(notifier.context.getString(R.string.as_de_notification_content));
                            builder.setStyle(style);
                            // 0 is PRIORITY_DEFAULT, which plays the role of the channel
                            // importance before API 26.
                            builder.setPriority(0);
                            builder.setContentIntent(contentIntent);
                            // Tapping the notification both opens the activity and removes the
                            // notification.
                            builder.setAutoCancel(true);
                            // A fixed id replaces any earlier notification with the same id
                            // instead of adding a second one.
                            notificationManagerCompat.notify(notificationId, builder.build());
                        }
                    }
                }
            }
        }
    }
}
