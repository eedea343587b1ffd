package com.velnovel.android.mdm.client.common.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.work.Configuration;

import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.InitializationManager;
import app.injection.AppComponent;
import app.injection.ApplicationInvoker;
import app.injection.BaseApplication;
import app.setup.ApplicationSetup;
import com.service.locator.ServiceProvider;
import com.velnovel.android.mdm.gui.factory.DefaultScreenFactory;
import com.velnovel.android.mdm.gui.factory.ScreenFactory;
import com.velnovel.android.mdm.gui.storage.AppPreferences;
import com.velnovel.android.mdm.gui.storage.DataStore;
import com.velnovel.android.mdm.service.MyDataManagerService;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The application. BaseApplication.onCreate has the app-wide component inject initializationManager
 * and applicationSetup; the start-up work then runs in a coroutine on the main thread.
 */
public class MyDataManagerApplication extends BaseApplication implements Configuration.Provider, ServiceProvider {
    public static MyDataManagerApplication instance;
    /** Number of activities currently created and not yet destroyed. */
    public static final AtomicInteger activityCount = new AtomicInteger(0);

    public InitializationManager initializationManager;
    public ApplicationSetup applicationSetup;
    public final AppInitializer initializer = new AppInitializer(this);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityCounter());
        applicationSetup.setup();
        MyDataManagerService.startIfNotRunning(this);
        BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ApplicationInvoker(this));
    }

    /** WorkManager starts on demand with the component's worker factory, which builds the consent workers. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(((AppComponent) generatedComponent()).getWorkerFactory()).build();
    }

    private DataStore guiDataStore;
    private ScreenFactory guiScreenFactory;

    /** The older (gui) screens' settings store and task queue, as gui.MdmApplication provides them. */
    @Override
    public synchronized Object getComponent(Class<?> forClass) {
        if (DataStore.class.isAssignableFrom(forClass)) {
            if (guiDataStore == null) {
                guiDataStore = new AppPreferences(getApplicationContext());
            }
            return guiDataStore;
        } else if (ScreenFactory.class.isAssignableFrom(forClass)) {
            if (guiScreenFactory == null) {
                guiScreenFactory = new DefaultScreenFactory();
            }
            return guiScreenFactory;
        }
        return null;
    }

    /**
     * Keeps activityCount in step with the activities that exist.
     */
    static final class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount.incrementAndGet();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount.decrementAndGet();
        }
    }
}
