/*
 * Tracks whether the device screen is on or off and relays each change to registered listeners. A
 * lazily created singleton is started with an EngineContext, which seeds screenState from
 * PowerManager and creates a ScreenStateReceiver. Engine messages with what 1001 then carry the
 * receiver's intent, which updates screenState and notifies listeners. stop unregisters the
 * receiver and clears the singleton, so the next getInstance call builds a fresh monitor.
 */
package app.screen.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;

import com.velnovel.android.mdm.service.engine.monitor.screenState.ScreenStateReceiver;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;

import engine.EngineContext;

import events.TriState;

import app.hibernation.Logger;

import app.listener.MonitorListener;

import app.monitor.BaseMonitor;

import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;

import app.context2.ServiceLocator;

public final class ScreenStateMonitor extends BaseMonitor {
    public static final String TAG = "ScreenStateMonitor";

    public static ScreenStateMonitor instance;

    /**
     * Synchronized on the class, as is the reset in stop, so creating and clearing instance cannot
     * interleave; after stop, the next call creates a new monitor.
     */
    public static synchronized ScreenStateMonitor getInstance() {
        if (null == instance) {
            Logger.debug(TAG, "<--> getInstance(++ CREATED ++)");
            instance = new ScreenStateMonitor();
        }

        return instance;
    }

    public ScreenStateReceiver screenReceiver;
    /**
     * Unknown until start runs, then On or Off; it is set in start and again on each screen
     * intent.
     */
    public TriState screenState;

    public ScreenStateMonitor() {
        super();

        screenState = TriState.Unknown;
    }

    @Override
    public final synchronized void start(EngineContext engine) throws EngineCancellationException {
        Logger.debug(TAG, "--> onStart()");

        // The base start runs first; engineContext, read below, is not touched before it.
        super.start(engine);

        boolean isScreenOn = false;

        // The engine context must be a ServiceLocator for this cast; its Context supplies the
        // PowerManager.
        PowerManager powerManager = (PowerManager) ((ServiceLocator) engineContext).getContext().getSystemService(Context.POWER_SERVICE);

        // If no PowerManager is returned, isScreenOn stays false, so the state starts as Off
        // rather than Unknown.
        if (powerManager != null) {
            isScreenOn = powerManager.isInteractive();
        }

        screenState = isScreenOn ? TriState.On : TriState.Off;

        screenReceiver = new ScreenStateReceiver(engine);

        Logger.debug(TAG, "<-- onStart()");
    }

    @Override
    public final void handleEngineMessage(Message message) {
        Logger.debug(TAG, Logger.format("--> processMessage(%d)", message.what));

        switch (message.what) {
            // Receiver intent delivered to this monitor
            case 1001: {
                // The intent is handed to the base class before its action is mapped, so base
                // handling runs for every intent, including ones the default branch below rejects.
                Intent intent = takeReceiverIntent();

                super.processReceiverIntent(intent);

                IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());

                switch (action) {
                    case ScreenOn: {
                        screenState = TriState.On;

                        // Listeners are iterated under their own lock; each one must be a
                        // ScreenStateListener or the cast throws ClassCastException.
                        synchronized (listeners) {
                            for (MonitorListener listener : listeners) {
                                ((ScreenStateListener) listener).onScreenOn();
                            }
                        }

                        break;
                    }

                    case ScreenOff: {
                        screenState = TriState.Off;

                        // Uses the same listener lock and cast rule as the ScreenOn branch.
                        dispatchScreenOff();

                        break;
                    }

                    default: {
                        Logger.error(TAG, Logger.format("[%s] was unexpected", action.name()));
                        break;
                    }
                }

                break;
            }

            default:
                Logger.warn(TAG, Logger.format("[%d] was unexpected", message.what));
                break;
        }

        Logger.debug(TAG, "<-- processMessage()");
    }

    @Override
    public final void stop() {
        Logger.debug(TAG, "--> onStop()");

        // The receiver is unregistered only when isHandlerReady reports true, under the same lock
        // that start holds while creating the receiver.
        synchronized (this) {
            if (isHandlerReady()) {
                screenReceiver.unregister();
            }
        }

        super.stop();

        // Clearing instance under the class lock pairs with getInstance, so a later getInstance
        // returns a new, unstarted monitor.
        synchronized (ScreenStateMonitor.class) {
            instance = null;
        }

        Logger.debug(TAG, "<-- onStop()");
    }

    public final void dispatchScreenOff() {
        synchronized (listeners) {
            for (MonitorListener listener : listeners) {
                ((ScreenStateListener) listener).onScreenOff();
            }
        }
    }
}
