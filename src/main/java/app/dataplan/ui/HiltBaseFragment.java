/*
 * Hilt plumbing for a fragment: a lazily built FragmentComponentManager supplies the component,
 * both onAttach variants wrap the host context and inject the fragment once, and getContext and
 * onGetLayoutInflater hand out the wrapped context so child views and view models see the
 * fragment's component. The injected flag and componentContextWrapper are shared by both onAttach
 * paths, so whichever runs first does the work and the other skips it. Injection casts the
 * component to DataPlanComponent and this fragment to AboutFragment.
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
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.Preconditions;

/**
 * A BaseFragment that injects its dependencies through a Hilt component.
 */

public abstract class HiltBaseFragment extends BaseFragment implements ComponentManagerOwner {

    // Guards the lazy creation of the component manager.
    public final Object componentLock = new Object();

    // Set once this fragment has been injected.
    public boolean injected = false;
    /**
     * Volatile so the double-checked creation in generatedComponent publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * True when the host's base context was a Hilt context when the wrapper was made; it lets
     * getContext return the wrapper even after the base context is gone.
     */
    public boolean contextInitialized;
    public ViewComponentManager.FragmentContextWrapper componentContextWrapper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createContextWrapper();
        if (!injected) {
            injected = true;
            // The component must be a DataPlanComponent and the subclass an AboutFragment, or
            // these casts throw.
            DataPlanComponent component = (DataPlanComponent) generatedComponent();
            component.injectAboutFragment((AboutFragment) this);
        }
    }
    
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        final ViewComponentManager.FragmentContextWrapper wrapper = componentContextWrapper;
        // A fragment that already has a wrapper may only be attached again to the same activity; a
        // different one fails this check.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        createContextWrapper();
        if (!injected) {
            injected = true;
            DataPlanComponent component = (DataPlanComponent) generatedComponent();
            component.injectAboutFragment((AboutFragment) this);
        }
    }


    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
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
        // Inflated views get a context wrapped around this fragment, so views can reach its
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


    @Override
    public final Context getContext() {
        if (super.getContext() == null && !contextInitialized) {
            return null;
        }
        createContextWrapper();
        return componentContextWrapper;
    }


    /**
     * Builds the wrapper once; later calls keep the first wrapper even if the fragment is attached
     * again.
     */
    private void createContextWrapper() {
        if (componentContextWrapper == null) {
            componentContextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInitialized = HiltContextUtils.isHiltContext(super.getContext());
        }
    }
}
