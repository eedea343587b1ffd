/*
 * Base for the battery broadcast receiver; its onReceive only injects dependencies, checking a
 * volatile flag outside and then inside a lock so concurrent broadcasts inject once.
 */
package app.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

import com.velnovel.android.mdm.client.common.battery.BatteryNotificationBroadcastReceiver;

public abstract class BatteryNotificationReceiverBase extends BroadcastReceiver {

    public final Object lock = new Object();
    public volatile boolean injected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injects the receiver once, on the first broadcast it gets.
        if (!injected) {
            synchronized (lock) {
                if (!injected) {
                    ((BatteryReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context))
                            .injectBatteryReceiver((BatteryNotificationBroadcastReceiver) this);
                    // Set only after injecting, so if injection throws, the next broadcast tries
                    // again.
                    injected = true;
                }
            }
        }
    }
}
