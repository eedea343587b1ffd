/*
 * Runs one-time dependency injection for a broadcast receiver whose concrete class must be
 * DebugNotificationReceiver. The first onReceive gets the component from the context and passes
 * this receiver to onNotification, and later broadcasts skip that step.
 */
package com.lorsatia.appsupport.consent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import consent.DebugNotificationListener;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

public abstract class Hilt_DebugNotificationReceiver extends BroadcastReceiver {
    // Dependencies are injected once, on the first broadcast received
    public volatile boolean injected =  false;
    public final Object injectLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The volatile check avoids the lock after the first injection, and the re-check under
        // injectLock stops a second thread that was waiting from injecting again.
        if(!injected){
            synchronized (injectLock){
                if(!injected){
                    DebugNotificationListener entryPoint = (DebugNotificationListener) BroadcastReceiverComponentManager.generatedComponent(context);
                    // The cast fails with ClassCastException if a subclass other than
                    // DebugNotificationReceiver extends this class.
                    entryPoint.onNotification(((DebugNotificationReceiver) this));
                    injected = true;
                }
            }
        }
    }
}
