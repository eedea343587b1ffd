package com.velnovel.android.mdm.engine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the legacy engine as the GUI does, and waits (bounded) for what it does. */
final class EngineRunner {

    private EngineRunner() {
    }

    /** Idles the main looper until the condition holds, at most ten seconds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Collects the broadcasts of the given actions into received, then opens the GUI: the receiver
     * has Android start MdmService, whose loop then opens mbm.db and initialises. The service is
     * not destroyed after the test: onDestroy joins the loop thread without a time limit.
     */
    static ServiceController<MdmService> start(List<Intent> received, String... actions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent("com.velnovel.android.mdm.GUI_OPEN"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", start);
        assertEquals("com.velnovel.android.mdm.REGISTER_SERVICE", start.getAction());
        ServiceController<MdmService> service = Robolectric.buildService(MdmService.class, start).create().startCommand(0, 1);
        assertTrue("the engine did not initialise", await(MdmService::isInitialized));
        return service;
    }
}
