/*
 * Posts a notification after this app's package has been replaced, but only when the installed
 * version matches the version named in the manifest meta-data. onReceive first filters on the
 * action and then decides whether to notify. A forced test action always notifies. A package
 * replacement must pass the manifest switch, the version match, the disable flow's show() check
 * and, on Android 13 and later, the notification permission. The channel ID, texts and icon are
 * looked up by name at runtime, and each missing piece throws IllegalStateException with a message
 * naming the key or resource.
 */
package com.lorsatia.appsupport.hibernation

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.status.PendingIntentFlags
import app.status.getIdentifierOrNull
import app.hibernation.UpdatedAppBaseReceiver
import kotlinx.coroutines.runBlocking
import app.hibernationflow.HibernationDisableFlow
import app.hibernation.show
import app.hibernation2.VersionNumber

public class UpdatedAppReceiver : UpdatedAppBaseReceiver() {

    /**
     * Must be assigned before a package-replaced broadcast arrives, or reading it throws; the
     * forced test action never reads it.
     */
    lateinit var showHibernationDisableFlow: HibernationDisableFlow

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Only the forced test action and this app's package-replaced broadcast continue; any
        // other action returns after the base class has run.
        val isTestNotification =
            intent.action == "com.lorsatia.appsupport.intent.action.FORCE_HIBERNATION_NOTIFICATION"
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED && !isTestNotification) {
            return
        }
        val showHighPriorityNotification = if (isTestNotification) {
            true
        } else {
            val hibernationDisableFlow = showHibernationDisableFlow
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // Gives null when the key is absent, so a missing switch counts as enabled and only an
            // explicit false turns the notification off.
            val isEnabled = metaData.getBoolean("com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_ENABLED").takeIf { metaData.containsKey("com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_ENABLED") }
            if (isEnabled == false) {
                false
            } else {
                val versionName = metaData.getString("com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_VERSION_NAME")
                    ?: throw IllegalStateException("Add the versionName that should show the disable-hibernation notification upon update to the Manifest with key: com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_VERSION_NAME.\nIf you don't want to make use of this feature, set com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_ENABLED to `false`.")

                val installedVersionName: String =
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
                // Names that differ in text may still denote the same version number.
                val isNotificationVersion = if (versionName == installedVersionName) {
                    true
                } else {
                    // A name that fails to parse becomes null, and a null notification version
                    // never matches, so an unparsable name matches only through the exact string
                    // comparison above.
                    val notificationVersion = runCatching { VersionNumber(versionName) }.getOrNull()
                    val installedVersion = runCatching { VersionNumber(installedVersionName) }.getOrNull()
                    notificationVersion != null && notificationVersion == installedVersion
                }
                // The && chain short-circuits, so show() runs only on a version match and the
                // permission is checked last; below Android 13 the permission part always passes.
                isNotificationVersion &&
                        runBlocking { hibernationDisableFlow.show() } &&
                        !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            }
        }
        if (showHighPriorityNotification) {
            // The extra flag lets the opened activity tell that it was started from this
            // notification, and the PendingIntent reuses the notification ID as its request code.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val pendingIntent = launchIntent?.apply {
                putExtra("com.lorsatia.appsupport.intent.extra.HIBERNATION_NOTIFICATION_CLICKED", true)
            }.let {
                PendingIntent.getActivity(
                    context,
                    HIBERNATION_EVENT_NOTIFICATION_ID,
                    it,
                    PendingIntentFlags.pendingIntentFlags
                )
            }

            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            val channelId = metaData.getString("com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_CHANNEL_ID")
                ?: throw IllegalStateException("Add the notification channel ID that should be used for the disable-hibernation notification to the Manifest with key: com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_CHANNEL_ID.\nIf you don't want to make use of this feature, set com.lorsatia.appsupport.HIBERNATION_NOTIFICATION_ENABLED to `false`.")

            // The title, text and small icon come from resources that the app must define under
            // fixed names, and setAutoCancel removes the notification once it is tapped.
            val notification = NotificationCompat.Builder(context, channelId)
                .setContentTitle(
                    context.getString(
                        getRequiredResourceId(
                            context = context,
                            name = "as_hibernation_notification_title",
                            type = "string",
                            usage = "content title"
                        )
                    )
                )
                .setContentText(
                    context.getString(
                        getRequiredResourceId(
                            context = context,
                            name = "as_hibernation_notification_text",
                            type = "string",
                            usage = "content text"
                        )
                    )
                )
                .setSmallIcon(
                    getRequiredResourceId(
                        context = context,
                        name = "ic_as_hibernation_notification",
                        type = "drawable",
                        usage = "small icon"
                    )
                )
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()

            // Because the ID is fixed, a later post replaces an earlier one that is still showing.
            NotificationManagerCompat.from(context).notify(HIBERNATION_EVENT_NOTIFICATION_ID, notification)
        }
    }

    public companion object {
        /**
         * Used both as the notification ID and as the PendingIntent request code.
         */
        private const val HIBERNATION_EVENT_NOTIFICATION_ID = 2222

        /**
         * Resolves a resource by name in the app's own package and throws when it is missing,
         * before the notification is built.
         */
        private fun getRequiredResourceId(context: Context, name: String, type: String, usage: String): Int {
            return context.resources.getIdentifierOrNull(
                name,
                type,
                context.packageName
            ) ?: throw IllegalStateException("Make sure you provide a $type with name `$name` to be used as $usage for the hibernation notification.")
        }
    }
}
