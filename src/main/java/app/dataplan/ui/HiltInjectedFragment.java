/*
 * Hilt plumbing for a fragment: the component manager is created lazily under a lock, both
 * onAttach variants wrap the host context once and inject once through the ComponentInjector view
 * of the component, and getContext and onGetLayoutInflater return the wrapped context. Injection
 * requires the generated component to implement ComponentInjector and the subclass to be a
 * HibernationSettingsFragment, or the casts throw.
 */
package app.dataplan.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import components.ComponentManagerOwner;
import contexts.HiltContextUtils;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;
import dagger.hilt.internal.Preconditions;

/**
 * A BaseFragment that injects its dependencies through a Hilt component.
 */
public abstract class HiltInjectedFragment extends BaseFragment implements ComponentManagerOwner {
    // Guards the lazy creation of the component manager.
    public final Object componentLock = new Object();
    // Set once this fragment has been injected.
    public boolean injected = false;
    public volatile FragmentComponentManager componentManager;
    public boolean contextInitialized;
    public ContextWrapper componentContextWrapper;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        createContextWrapper();
        if (!injected) {
            // Set before injecting so the other onAttach path, or a repeat attach, never injects
            // twice.
            injected = true;
            ((ComponentInjector) generatedComponent()).inject((HibernationSettingsFragment) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper wrapper = componentContextWrapper;
        // Only the activity the existing wrapper was built for may attach again; another activity
        // fails here.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        createContextWrapper();
        if (!injected) {
            injected = true;
            ((ComponentInjector) generatedComponent()).inject((HibernationSettingsFragment) this);
        }
    }

    
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt can supply view models scoped to this fragment's
        // component.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field skips the lock once set, and the inner test
        // stops two threads building two managers.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    
    @Override
    public final Context getContext() {
        // Before attach, with no base context and no Hilt context seen, there is no wrapper to
        // give.
        if (super.getContext() == null && !contextInitialized) {
            return null;
        }
        createContextWrapper();
        return componentContextWrapper;
    }

    
    public final void createContextWrapper() {
        if (componentContextWrapper == null) {
            componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInitialized = HiltContextUtils.isHiltContext(super.getContext());
        }
    }
}
