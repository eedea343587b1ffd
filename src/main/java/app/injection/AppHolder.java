/*
 * Builds the service-level component. service() ignores its Service and returns this builder, and
 * each build() makes a new ServiceInjector over the stored app-wide component.
 */
package app.injection;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

public final class AppHolder implements ServiceComponentBuilder {
    public final AppComponent singletonComponent;

    public AppHolder(AppComponent appComponentImpl) {
        this.singletonComponent = appComponentImpl;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
        return this;
    }

    @Override
    public ServiceComponent build() {
        return new ServiceInjector(singletonComponent);
    }
}
