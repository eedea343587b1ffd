package com.velnovel.android.mdm.client.common.activity.summary

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.NotificationManagerCompat

/**
 * Opens the system notification settings of this app; the result tells whether notifications are
 * enabled on return.
 */
class NotificationSettingsContract : ActivityResultContract<Unit, Boolean>() {
    private var context: Context? = null

    override fun createIntent(context: Context, input: Unit): Intent {
        this.context = context.applicationContext
        return Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val context = context ?: return false
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
