/*
 * Declares the hook through which the job service receives its dependencies.
 */
package app.battery;

import com.velnovel.android.mdm.client.common.battery.BatteryNotificationJob;

public interface BatteryJobInjector {
    void injectBatteryJob(BatteryNotificationJob batteryNotificationJob);
}
