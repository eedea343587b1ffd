/*
 * Holds the app-wide component and a lazily created retained lifecycle. DoubleCheck makes that
 * lifecycle a single instance per RetainedComponent: the first getActivityRetainedLifecycle() call
 * creates it and later calls return the same one. activityComponentBuilder() passes this component
 * to each activity injector it leads to.
 */
package app.injection;

import javax.inject.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.internal.DoubleCheck;

public final class RetainedComponent extends RetainedComponentBase {
    public final AppComponent singletonComponent;
    /**
     * Not final, so whatever is stored here when getActivityRetainedLifecycle() runs is what it
     * reads.
     */
    public Provider<ActivityRetainedLifecycle> lifecycleProvider;
    public final RetainedComponent selfReference = this;

    public RetainedComponent(AppComponent appComponent) {
        this.singletonComponent = appComponent;
        // getActivityRetainedLifecycle() always reads through this wrapped provider, never through the factory directly.
        this.lifecycleProvider = DoubleCheck.provider(new FactoryProvider<>());
    }

    /**
     * Used only wrapped in DoubleCheck. Left unwrapped, it would give a new lifecycle on every
     * request.
     */
    public static final class FactoryProvider<T> implements Provider<T> {
        @Override
        public T get()   {
            // Unchecked cast: each get() builds a new retained lifecycle whatever T is.
            return (T) (Object) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
        }
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return lifecycleProvider.get();
    }

    @Override
    public ComponentPair activityComponentBuilder() {
        // Each call returns a new builder that carries this same retained component.
        return new ComponentPair(singletonComponent, selfReference);
    }
}
