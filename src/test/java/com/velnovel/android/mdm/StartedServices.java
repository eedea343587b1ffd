package com.velnovel.android.mdm;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does on Robolectric what the system does with the services that the program starts: creates
 * each one and hands it its start command. Then waits, up to ten seconds, for the engine's
 * components to start.
 */
public final class StartedServices {

    private StartedServices() {
    }

    public static void run() throws Exception {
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
}
