/*
 * Gives a setup fragment its dependency component: it lazily builds a FragmentComponentManager,
 * wraps the fragment's context so views and view models reach that component, and on the first
 * attach casts the component to VelraNexSetupListener and passes the fragment to onFragmentReady.
 * The context wrapper, the injected flag and the manager are shared instance state. Both onAttach
 * overloads go through initContextWrapper and the same once-only injection step.
 */
package app.planconfig;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import components.ComponentManagerOwner;

import contexts.HiltContextUtils;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_VelraNexSetupFragment extends Fragment implements ComponentManagerOwner {

    public ContextWrapper contextWrapper;
    public boolean hasBaseContext;
    /**
     * Set before the listener call, so a later onAttach from either overload skips injection.
     */
    public boolean injected = false;

    @Override
    public final Context getContext() {
        // Returns null only while the superclass has no context and hasBaseContext is false;
        // otherwise the wrapper is built if needed and returned.
        if (super.getContext() == null
                && !hasBaseContext) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on the volatile field: the outer test skips the lock once the
        // manager exists, and the inner test stops two racing threads from each building one.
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
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        if (injected) {
            return;
        }
        injected = true;
        ((VelraNexSetupListener) generatedComponent()).onFragmentReady((VelraNexSetupFragment) this);
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater defaultLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with the wrapped context lets views inflated for this fragment
        // resolve the same component.
        return defaultLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(defaultLayoutInflater, this));
    }

    public final void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Records whether the base context is itself a Hilt context; getContext reads this
            // flag when the superclass context is null.
            hasBaseContext = HiltContextUtils.isHiltContext(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = contextWrapper;
        // A repeated attach is allowed only for the activity the existing wrapper was built from;
        // a different activity fails the state check with the message below.
        Preconditions.checkState(
                wrapper == null
                        || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments "
                        + "should not be retained.");
        initContextWrapper();
        if (injected) {
            return;
        }
        injected = true;
        ((VelraNexSetupListener) generatedComponent()).onFragmentReady((VelraNexSetupFragment) this);
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this,
                super.getDefaultViewModelProviderFactory());
    }


    // Instance component manager, created lazily
    public volatile FragmentComponentManager componentManager;

    // Lock for ensuring safe single initialization of the component manager
    public final Object componentLock = new Object();
}
