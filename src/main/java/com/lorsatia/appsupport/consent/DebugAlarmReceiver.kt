package com.lorsatia.appsupport.consent

import android.content.Context
import android.content.Intent
import app.hibernation.Logger
import consent.WorkScheduler

/**
 * Debug receiver for the consent reminder alarm. The base class injects the work scheduler on the
 * first broadcast.
 */
class DebugAlarmReceiver : Hilt_DebugAlarmReceiver() {
    lateinit var workScheduler: WorkScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Logger.d(TAG, "--> onReceive(${intent.action})")
    }

    private companion object {
        const val TAG = "DebugAlarmReceiver"
    }
}
