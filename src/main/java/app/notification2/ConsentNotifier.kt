/*
 * Shows and cancels one consent notification described by a Configuration, on a low-importance
 * channel that createChannel sets up when it is missing. On Android O and later, createChannel is
 * expected to run before showNotification, because the builder posts to CHANNEL_ID and a
 * notification on a channel that does not exist is not shown. The configured notificationId serves
 * as the notification id, the PendingIntent request code and the key that cancelNotification
 * removes. showNotification returns early when the user has turned notifications off for the app.
 */
package app.notification2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.velnovel.android.mdm.R
import app.status.PendingIntentFlags
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import notification.ReviewNotification

class ConsentNotifier(
    val context: Context,
    val configuration: Configuration
) : ReviewNotification {

    override fun createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // No channel needed on devices below O
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating the channel only when it is absent makes repeated calls do nothing once it
        // exists.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channelName = context.getString(R.string.as_consent_notification_channel_name)
            val channelDescription =
                    context.getString(R.string.as_consent_notification_channel_description)

            // Channel will render visually, but will not play any sound.
            val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW).apply {
                description = channelDescription
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun cancelNotification() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(configuration.notificationId)
    }

    override fun showNotification() {
        val notificationHelper = NotificationManagerCompat.from(context)
        if (!notificationHelper.areNotificationsEnabled()) {
            return
        }

        with(configuration) {
            val imageResource = run {
                val id = context.resources.getIdentifier(
                    iconResName,
                    DRAWABLE_RES_KIND,
                    context.packageName
                )
                // getIdentifier yields 0 when no drawable has that name, so a missing icon throws
                // instead of building a notification without a valid small icon.
                id.takeIf { it != 0 } ?: throw IllegalArgumentException(
                    "No notification icon for consent review found. You need to include a notification icon with the name $iconResName"
                )
            }
            val openAppIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val flags = PendingIntentFlags.pendingIntentFlags
            // Using notificationId as the request code keeps the intents of configurations with
            // different ids from replacing each other.
            val pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                openAppIntent,
                flags
            )

            val notification = NotificationCompat.Builder(context, CHANNEL_ID).apply {
                setContentTitle(title)
                setContentText(body)
                setSmallIcon(imageResource)
                setContentIntent(pendingIntent)
                // The notification is removed once the user taps it.
                setAutoCancel(true)
            }.build()

            notificationHelper.notify(
                notificationId,
                notification
            )
        }
    }

    /**
     * Values that tell one consent prompt from another; iconResName is a drawable resource name
     * that is resolved each time the notification is shown.
     */
    data class Configuration(
        val notificationId: Int,
        val iconResName: String,
        val title: String,
        val body: String
    )

    private companion object {
        const val CHANNEL_ID = "as.consent.notification.channel.id"
        const val DRAWABLE_RES_KIND = "drawable"
    }

}
