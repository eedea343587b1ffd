/*
 * Declares the hook through which the battery broadcast receiver receives its dependencies.
 */
package app.battery;

import com.velnovel.android.mdm.client.common.battery.BatteryNotificationBroadcastReceiver;

public interface BatteryReceiverInjector {
    void injectBatteryReceiver(BatteryNotificationBroadcastReceiver batteryNotificationBroadcastReceiver);
}
