/*
 * Fragment base that wires Hilt injection into ConsentFragment. The first attach creates a context
 * wrapper and then injects exactly once, through a component cast to ScreenComponent. The
 * component manager is created lazily under a lock and shared by injection, the view-model factory
 * and the inflater. getContext hands out the wrapper instead of the host context.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.Preconditions;

import components.ComponentManagerOwner;

import contexts.HiltContextUtils;

import android.content.ContextWrapper;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltFragmentWithComponent extends Fragment implements ComponentManagerOwner {
    /**
     * Wrapper over the host context, made on first need and never replaced.
     */
    public ContextWrapper componentContext;
    /**
     * Result of HiltContextUtils.isHiltContext for the host context. Together with a null host
     * context, it decides whether getContext returns null.
     */
    public boolean contextReady;
    /**
     * volatile, because generatedComponent reads it outside the lock during double-checked
     * creation.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before injecting, so a later onAttach call skips injection.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (componentLock) {
                // Second null check inside the lock keeps concurrent first calls from building two
                // managers.
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();

        if (!this.injected) {
            this.injected = true;

            // Needs a component implementing ScreenComponent and a subclass that is
            // ConsentFragment, otherwise ClassCastException.
            ScreenComponent component = (ScreenComponent) generatedComponent();
            component.inject((ConsentFragment) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper previousWrapper = componentContext;
        // A wrapper from an earlier attach must belong to this same activity. Otherwise
        // IllegalStateException carries this message.
        Preconditions.checkState(previousWrapper == null || FragmentComponentManager.findActivity(previousWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        ensureComponentContext();
        if (!this.injected) {
            this.injected = true;

            ScreenComponent component = (ScreenComponent) generatedComponent();
            component.inject((ConsentFragment) this);
        }
    }

    @Override
    public final Context getContext() {
        // A null host context with the flag false yields null, and no wrapper is created around
        // it.
        if (super.getContext() == null && !this.contextReady) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }

    @Override
    public final androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The default factory is wrapped by DefaultViewModelFactories for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Inflation runs against a FragmentComponentManager wrapper over the base inflater instead
        // of its original context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void ensureComponentContext() {
        // Only the first call builds the wrapper. A changed host context afterwards is not picked
        // up.
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = FragmentComponentManager.createContextWrapper(context, this);
            this.contextReady = HiltContextUtils.isHiltContext(super.getContext());
        }
    }
}
