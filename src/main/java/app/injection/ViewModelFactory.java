/*
 * ActivityInjector.getHiltInternalFactoryFactory() creates one of these on each call.
 * savedStateHandle() ignores the handle and returns this builder, and every build() yields a new
 * ViewModelComponent over the same two components.
 */
package app.injection;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Keeps both components for view model creation; build() makes the view model component.
 */
public final class ViewModelFactory implements ViewModelComponentBuilder {
    public final AppComponent singletonComponent;
    public final RetainedComponent retainedComponent;

    public ViewModelFactory(AppComponent appComponentImpl, RetainedComponent retainedComponentImpl) {
        this.singletonComponent = appComponentImpl;
        this.retainedComponent = retainedComponentImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // The handle is not stored, so the built component does not receive it from this builder.
        return this;
    }

    @Override
    public dagger.hilt.android.components.ViewModelComponent build() {
        return new ViewModelComponent(singletonComponent, retainedComponent);
    }

}
