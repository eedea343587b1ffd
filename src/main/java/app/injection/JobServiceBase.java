/*
 * Declares the service-level component type, combining the battery job and data manager service
 * injectors. ServiceInjector implements both.
 */
package app.injection;

import app.battery.BatteryJobInjector;
import service.DataManagerServiceInjector;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class JobServiceBase implements BatteryJobInjector, DataManagerServiceInjector, ServiceComponent, GeneratedComponent {
}
