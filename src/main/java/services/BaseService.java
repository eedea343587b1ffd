package services;

import android.app.Service;

import com.velnovel.android.mdm.service.MyDataManagerService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import components.ComponentManagerOwner;

import service.DataManagerServiceInjector;

/**
 * Hilt base of MyDataManagerService: injects the service's fields before onCreate runs.
 */
public abstract class BaseService extends Service implements ComponentManagerOwner {

    public volatile ServiceComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked creation; volatile lets other threads see a fully constructed manager.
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
    public void onCreate() {
        if (!injected) {
            // Set before injecting, so an injection that throws is not retried on this instance.
            injected = true;
            ((DataManagerServiceInjector) generatedComponent()).injectMyDataManagerService((MyDataManagerService) this);
        }
        super.onCreate();
    }
}
