package com.velnovel.android.mdm;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does on Robolectric what the system does for the program: creates the content providers that the
 * manifest declares, then each service that the program started, handing it its start command.
 * Then waits, up to ten seconds, for the engine's components to start.
 */
public final class StartedServices {

    private StartedServices() {
    }

    public static void run() throws Exception {
        installProviders();
        Application app = RuntimeEnvironment.getApplication();
        int startId = 1;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, startId++);
        }
        for (int i = 0; i < 100 && !ServiceLocator.getInstance().componentsStarted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }
}
