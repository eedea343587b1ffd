/*
 * Acts as the activity component builder returned by RetainedComponent.activityComponentBuilder().
 * activity() ignores its argument and returns this, and build() makes a new ActivityInjector, so
 * every activity built through one retained component shares it.
 */
package app.injection;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

public final class ComponentPair implements ActivityComponentBuilder {
    public final AppComponent singletonComponent;
    public final RetainedComponent retainedComponent;

    public ComponentPair(AppComponent singletonComponent, RetainedComponent retainedComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
        // The activity is not stored and has no effect on what build() returns.
        return this;
    }

    @Override
    public ActivityComponent build() {
        return new ActivityInjector(singletonComponent, retainedComponent);
    }
}
