/*
 * Base for the battery notification job service, which injects its dependencies into itself when
 * created and before JobService setup runs. The component manager is created lazily under a lock
 * with double checking, so concurrent callers share one instance.
 */
package app.battery;

import android.app.job.JobService;

import com.velnovel.android.mdm.client.common.battery.BatteryNotificationJob;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import components.ComponentManagerOwner;

public abstract class BatteryNotificationJobBase extends JobService implements ComponentManagerOwner {

    public volatile ServiceComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Because the field is volatile, this unlocked first check sees only a fully built
        // manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final void onCreate() {
        if (!injected) {
            injected = true;
            BatteryJobInjector batteryJobInjector = (BatteryJobInjector) generatedComponent();
            // The cast fails unless the concrete subclass is a BatteryNotificationJob.
            batteryJobInjector.injectBatteryJob((BatteryNotificationJob) this);
        }
        super.onCreate();
    }
}
