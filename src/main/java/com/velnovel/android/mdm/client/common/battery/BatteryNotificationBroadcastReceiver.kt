package com.velnovel.android.mdm.client.common.battery

import android.content.Context
import android.content.Intent
import app.analytics.AnalyticsTracker
import app.battery.BatteryNotificationReceiverBase
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum

/**
 * Receives the tap on the battery optimisation notice and logs it. The base class injects the
 * tracker on the first broadcast.
 */
class BatteryNotificationBroadcastReceiver : BatteryNotificationReceiverBase() {
    lateinit var analyticsTracker: AnalyticsTracker

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        analyticsTracker.logEvent(FirebaseEventsEnum.EVENT_EXCLUDE_FROM_BATTERY_OPTIMIZATION_NON_PERSISTENT_NOTIFICATION_TAPPED)
    }
}
