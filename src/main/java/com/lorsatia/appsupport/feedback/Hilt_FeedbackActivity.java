/*
 * Base activity that sets up its dependency component lazily and injects itself through a listener
 * added in the constructor. It also routes view model creation through the component's factory.
 */
package com.lorsatia.appsupport.feedback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import components.ComponentManagerOwner;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import feedback.FeedbackActivityInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_FeedbackActivity extends AppCompatActivity implements ComponentManagerOwner {
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;
    public Hilt_FeedbackActivity() {
        // The listener runs once the activity's context is available, which is early in creation,
        // before subclass code uses injected fields.
        addOnContextAvailableListener(new FeedbackActivityInjector(this));
    }

    @Override
    public final Object generatedComponent() {
        // Lazy double-checked creation: the volatile field lets callers after the first one skip
        // the lock, and the inner check makes sure only one manager is ever built.
        if(componentManager == null) {
            synchronized (componentManagerLock) {
                if(componentManager == null){
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory(){
        // Wraps the default factory, so view models the component knows are built by it and any
        // others fall back to the superclass factory.
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory()
        );
    }
}
