/*
 * Receives broadcasts, ignoring any call where the context or intent is null; otherwise it reads
 * AppContext.state.
 */
package com.lorsatia.appsupport.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.hibernation2.AppContext

class LiveBroadcastReceiverReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            val state = AppContext.state
            throw NullPointerException()
        }
    }
}
