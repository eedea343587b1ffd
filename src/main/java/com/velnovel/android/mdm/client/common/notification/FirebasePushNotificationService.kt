/*
 * Turns incoming push messages that carry a notification payload into a local system notification
 * and ignores messages without one. On Android O and later it creates a high-importance channel
 * before posting, because a notification posted to a channel that does not exist is not shown
 * there. Creating a channel that already exists again only updates it.
 */
package com.velnovel.android.mdm.client.common.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velnovel.android.mdm.R

class FirebasePushNotificationService : FirebaseMessagingService() {

  /**
   * The builder and the channel created below use this same id, which links the notification to
   * that channel.
   */
  private val channelId = "notification_channel"

  override fun onMessageReceived(message: RemoteMessage) {
    super.onMessageReceived(message)

    message.notification?.let {
      val builder = NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.ic_notification_icon)
        .setContentTitle(it.title)
        .setContentText(it.body)
        .setLargeIcon(
          BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher_round)
        )
      val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationChannel =
          NotificationChannel(channelId, "web_app", NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(notificationChannel)
      }
      // The fixed id 0 makes each new message replace the one shown before rather than add
      // another.
      notificationManager.notify(0, builder.build())
    }

    message.data.toString()
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
  }
}
