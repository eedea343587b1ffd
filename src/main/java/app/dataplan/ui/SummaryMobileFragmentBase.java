/*
 * Supplies Dagger Hilt dependency injection for the mobile summary fragment. The fragment's
 * context and its layout inflater are wrapped so that views can reach Hilt components, and a
 * FragmentComponentManager is built lazily and shared. Injection into SummaryMobileFragment runs
 * once, on whichever onAttach overload runs first. Both overloads run the same
 * initializeContext-then-inject steps, and the default ViewModel factory is routed through Hilt's
 * fragment factory.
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

public abstract class SummaryMobileFragmentBase extends SummaryGeneralUsageFragment implements ComponentManagerOwner {

    /**
     * Built once by initializeContext from the base context; getContext returns this same wrapper
     * for the rest of the fragment's life.
     */
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    // When set, getContext() keeps returning the wrapper even without a base context.
    public boolean contextCheckNeeded;
    /**
     * Volatile so the double-checked locking in generatedComponent sees a fully built manager
     * without taking componentLock on every call.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Lets injection run only once, because either onAttach overload may run first and both try to
     * inject.
     */
    public boolean injected = false;

    /**
     * Creates the context wrapper on first use.
     */
    public final void initializeContext() {
        if (contextWrapper == null) {
            contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextCheckNeeded = HiltContextUtils.isHiltContext(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Before attach there is no base context, so null is returned unless the context seen at
        // wrapper creation was a Hilt context.
        if (super.getContext() == null && !contextCheckNeeded) {
            return null;
        }
        initializeContext();
        return contextWrapper;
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
    public final void onAttach(Context context) {
        super.onAttach(context);
        initializeContext();
        // The cast requires every concrete subclass to be a SummaryMobileFragment, or injection
        // fails with ClassCastException.
        if (!injected) {
            injected = true;
            ((SummaryMobileCallback) generatedComponent()).injectSummaryMobileFragment((SummaryMobileFragment) this);
        }
    }

    /**
     * Inflated views get the fragment's context wrapper.
     */
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Context context = contextWrapper;
        // A fragment may reattach only to the activity its existing wrapper was built on; moving a
        // retained fragment to a new activity fails this check.
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeContext();
        if (!injected) {
            injected = true;
            ((SummaryMobileCallback) generatedComponent()).injectSummaryMobileFragment((SummaryMobileFragment) this);
        }
    }


    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
