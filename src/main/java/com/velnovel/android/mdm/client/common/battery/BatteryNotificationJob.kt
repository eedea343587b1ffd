package com.velnovel.android.mdm.client.common.battery

import android.app.job.JobParameters
import app.analytics.AnalyticsTracker
import app.battery.BatteryNotificationJobBase
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import notifications.BatteryNotifications

/**
 * Job scheduled from the summary screen: posts the dismissible battery optimisation notice once.
 */
class BatteryNotificationJob : BatteryNotificationJobBase() {
    lateinit var analytics: AnalyticsTracker

    override fun onStartJob(params: JobParameters?): Boolean {
        BatteryNotifications.showPersistentNotification(this, false)
        analytics.logEvent(FirebaseEventsEnum.EVENT_EXCLUDE_FROM_BATTERY_OPTIMIZATION_NON_PERSISTENT_NOTIFICATION_SHOWN)
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
