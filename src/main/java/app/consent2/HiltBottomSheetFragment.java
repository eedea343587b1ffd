/*
 * Base class for a Material bottom sheet that wires itself into Hilt. On attach it builds a
 * context wrapper around the host context, lazily creates one FragmentComponentManager, and
 * injects the fragment once through that component. getContext, the layout inflater and the
 * default ViewModel factory all go through the wrapper or the component, so Hilt-provided objects
 * reach the sheet. Only a ReconsiderConsentBottomSheet can be injected, because both onAttach
 * methods cast this to that type.
 */
package app.consent2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;


import components.ComponentManagerOwner;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.Preconditions;

import contexts.HiltContextUtils;

public abstract class HiltBottomSheetFragment extends BottomSheetDialogFragment implements ComponentManagerOwner {
    public ContextWrapper contextWrapper;
    public boolean contextInjected;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    public boolean injected;

    public HiltBottomSheetFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override
    public final Context getContext() {
        // Before attach, and without a Hilt context, this returns null as the platform fragment
        // does; otherwise the wrapper is built on first use.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        } else {
            this.initContext();
            return this.contextWrapper;
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the lock
        // stops two threads from each creating a manager.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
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
        this.initContext();
        // The flag makes injection happen once, even if both onAttach overloads run or the
        // fragment attaches again.
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector)this.generatedComponent()).injectFragment((ReconsiderConsentBottomSheet)this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater into the wrapped context lets views inflated by this sheet reach
        // the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void initContext() {
        // Built only once; later calls keep the first wrapper and the contextInjected flag read
        // alongside it.
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextInjected = HiltContextUtils.isHiltContext(super.getContext());
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-attaching to a different activity fails here, because the wrapper and the injected
        // objects belong to the first activity.
        Preconditions.checkState(this.contextWrapper == null || FragmentComponentManager.findActivity(this.contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initContext();
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector)this.generatedComponent()).injectFragment((ReconsiderConsentBottomSheet)this);
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory wraps the fragment's own default factory passed in here.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
