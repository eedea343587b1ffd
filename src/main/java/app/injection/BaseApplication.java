/*
 * Owns the app-wide component. The component manager obtains an AppComponent from the supplier,
 * built over a context module that wraps this application, and onCreate() injects the application
 * once before the platform onCreate runs.
 */
package app.injection;

import android.app.Application;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class BaseApplication extends Application implements GeneratedComponentManager<Object> {
    /**
     * The manager calls this supplier to get the component. BaseApplication.this binds the module
     * to this application instance.
     */
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return new AppComponent(new ApplicationContextModule(BaseApplication.this));
        }
    });
    /**
     * Guards against injecting twice if onCreate() runs again on this instance.
     */
    public boolean initialized = false;

    @Override
    public void onCreate() {
        if (!initialized) {
            // The flag is set before injecting. The cast to MyDataManagerApplication throws
            // ClassCastException for any subclass of another type.
            initialized = true;
            ((ApplicationInjector) generatedComponent()).injectApplication((MyDataManagerApplication) this);
        }
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }
}
