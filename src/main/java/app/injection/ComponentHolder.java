/*
 * Builds the activity-retained component. Each build() returns a new RetainedComponent sharing the
 * stored app-wide component.
 */
package app.injection;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

public final class ComponentHolder implements ActivityRetainedComponentBuilder {
    public final AppComponent singletonComponent;

    public ComponentHolder(AppComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public ActivityRetainedComponent build() {
        return new RetainedComponent(singletonComponent);
    }
}
