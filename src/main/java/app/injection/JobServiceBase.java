package app.injection;

import app.battery.BatteryJobInjector;
import service.DataManagerServiceInjector;

/**
 * Base for ServiceInjector. It covers the battery job and the data manager service injectors.
 */
public abstract class JobServiceBase implements BatteryJobInjector, DataManagerServiceInjector, ec.a_2 {
}
