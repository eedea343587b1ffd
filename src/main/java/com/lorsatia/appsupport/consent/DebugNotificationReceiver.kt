package com.lorsatia.appsupport.consent

import android.content.Context
import android.content.Intent
import app.consent3.ConsentManager
import app.hibernation.Logger

/**
 * Debug receiver for the consent notifications; logs the stored consent states. The base class
 * injects the consent store on the first broadcast.
 */
class DebugNotificationReceiver : Hilt_DebugNotificationReceiver() {
    lateinit var consentStore: ConsentManager

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Logger.d(TAG, "--> onReceive(${intent.action}) consent: ${consentStore.getConsentState()}")
    }

    private companion object {
        const val TAG = "DebugNotificationReceiver"
    }
}
