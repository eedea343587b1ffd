package app.injection;

import consent.DebugAlarmListener;
import consent.DebugNotificationListener;
import app.hibernation.UpdatedAppRegistry;
import app.battery.BatteryReceiverInjector;

/**
 * Includes ApplicationInjector, which BaseApplication.onCreate relies on when it casts the
 * component.
 */
public abstract class AppComponentBase implements DebugAlarmListener,
        DebugNotificationListener, UpdatedAppRegistry, ApplicationInjector, BatteryReceiverInjector,
        zb.a_2.a_3, dagger.hilt.android.internal.managers.c_2.a_2, dagger.hilt.android.internal.managers.g_2.a_2, ec.a_2 {

}
