package app.planconfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.managers.f_2;

/**
 * Wraps the fragment context and calls onFragmentReady exactly once per instance.
 */
public abstract class Hilt_VelraNexSetupFragment extends Fragment implements ec.b_2 {

    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public boolean hasBaseContext;
    public boolean injected = false;

    @Override
    public final Context getContext() {
        // Before attach, with no base context, this returns null instead of wrapping a null
        // context.
        if (super.getContext() == null
                && !hasBaseContext) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public final Object n() {
        // Double-checked locking. componentManager must stay volatile for the unlocked first read
        // to be sound.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new f_2(this);
                }
            }
        }
        return componentManager.n();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        // Both onAttach overloads can run on one attach; the flag keeps onFragmentReady to a
        // single call.
        if (injected) {
            return;
        }
        injected = true;
        ((VelraNexSetupListener) n()).onFragmentReady((VelraNexSetupFragment) this);
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater defaultLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned so that views inflated by this fragment get the wrapped context.
        return defaultLayoutInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(defaultLayoutInflater, this));
    }

    public final void initContextWrapper() {
        // The wrapper is created only once; later attaches reuse it.
        if (contextWrapper == null) {
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            hasBaseContext = zb.a_2.a(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        ViewComponentManager.FragmentContextWrapper wrapper = contextWrapper;
        // A re-attach must come from the same activity the wrapper was built for, so the fragment
        // must not be retained across activities.
        a5.a_2.e(
                wrapper == null
                        || f_2.b(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments "
                        + "should not be retained.");
        initContextWrapper();
        if (injected) {
            return;
        }
        injected = true;
        ((VelraNexSetupListener) n()).onFragmentReady((VelraNexSetupFragment) this);
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return bc.a_2.b(
                this,
                super.getDefaultViewModelProviderFactory());
    }


    // Instance component manager, created lazily
    public volatile f_2 componentManager;

    // Lock for ensuring safe single initialization of the component manager
    public final Object componentLock = new Object();
}
