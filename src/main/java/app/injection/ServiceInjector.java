/*
 * AppHolder.build() creates this service-level injector. It fills the data manager service's
 * consent manager and the battery notification job's analytics from providers on the app-wide
 * component, and sets no other fields.
 */
package app.injection;

import com.velnovel.android.mdm.client.common.battery.BatteryNotificationJob;
import com.velnovel.android.mdm.service.MyDataManagerService;

public final class ServiceInjector extends JobServiceBase {
    public final AppComponent singletonComponent;

    public ServiceInjector(AppComponent appComponentImpl) {
        this.singletonComponent = appComponentImpl;
    }

    @Override
    public void injectMyDataManagerService(MyDataManagerService injectable) {
      injectable.consentManager = singletonComponent.consentStore.get();
    }

    @Override
    public void injectBatteryJob(BatteryNotificationJob injectable) {
        injectable.analytics = singletonComponent.analyticsManager.get();
    }
}
