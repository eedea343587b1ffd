/*
 * Declares the app-wide component type. It joins the application and battery receiver injectors,
 * the debug listeners and the updated-app registry with Hilt's singleton entry points for feature
 * flags, retained component builders and service component builders. A concrete subclass must
 * supply every method these interfaces declare.
 */
package app.injection;

import consent.DebugAlarmListener;
import consent.DebugNotificationListener;
import app.hibernation.UpdatedAppRegistry;
import app.battery.BatteryReceiverInjector;
import contexts.HiltContextUtils;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class AppComponentBase implements DebugAlarmListener,
        DebugNotificationListener, UpdatedAppRegistry, ApplicationInjector, BatteryReceiverInjector,
        HiltContextUtils.FeatureFlagsEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {

}
