/*
 * Acts as the fragment component builder handed out by ActivityInjector. fragment() ignores its
 * argument and returns the same builder, and build() creates a new ActivityComponent, typed as
 * FragmentComponent, from the three stored references.
 */
package app.injection;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/**
 * Carries the app-wide component, one retained component and an activity injector, as built by
 * ActivityInjector.fragmentComponentBuilder(). All three fields are final.
 */
public final class ActivityComponentBundle implements FragmentComponentBuilder {
    public final AppComponent singletonComponent;
    public final RetainedComponent retainedComponent;
    public final ActivityInjector activityInjector;

    public ActivityComponentBundle(AppComponent appComponent, RetainedComponent retainedComponent, ActivityInjector activityInjector) {
        this.singletonComponent = appComponent;
        this.retainedComponent = retainedComponent;
        this.activityInjector = activityInjector;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
        // The fragment is not kept, so every fragment's component is built from the same three
        // references.
        return this;
    }

    @Override
    public FragmentComponent build() {
        // Each call creates a new component and caches nothing, so two build() calls give two
        // distinct objects.
        return new ActivityComponent(singletonComponent, retainedComponent, activityInjector);
    }

}
