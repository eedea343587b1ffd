package app.injection;

import android.app.Application;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;

public abstract class BaseApplication extends Application implements ec.b_2 {
    public final dagger.hilt.android.internal.managers.d componentManager = new dagger.hilt.android.internal.managers.d(new dagger.hilt.android.internal.managers.e_2() {});
    public boolean initialized = false;

    @Override
    public void onCreate() {
        // The flag limits injection to once per instance, and injection happens before
        // super.onCreate().
        if (!initialized) {
            initialized = true;
            ((ApplicationInjector) n()).injectApplication((MyDataManagerApplication) this);
        }
        super.onCreate();
    }

    @Override
    public final Object n() {
        // onCreate casts this result to ApplicationInjector and casts this to
        // MyDataManagerApplication. Any other subclass or component type throws
        // ClassCastException.
        return componentManager.n();
    }
}
