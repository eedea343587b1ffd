package app.context2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.hibernation.Logger;

import app.monitor.BaseMonitor;

import com.velnovel.android.mdm.service.entities.EngineCancellationException;

import events.MonitorType;

import engine.EngineContext;
import engine.Stoppable;

import storage.AlertRuleStore;

/**
 * Component that handles its messages on its own HandlerThread; start creates the thread and stop
 * ends it and drops the engine reference.
 */
public abstract class BaseEngineComponent implements Stoppable {

    /**
     * <p/>
     * <h3>Implementation Notes:</h3>
     * {@link #start(EngineContext)} is responsible for setting main
     * engine reference. The reference is released by
     * {@link #stop()}.
     *
     * @see #start(EngineContext)
     */
    public EngineContext engineContext;
    public Looper looper;
    public Handler handler;
    public HandlerThread handlerThread;

    @Override
    public synchronized void start(EngineContext engineContext) throws EngineCancellationException {

        Logger.d("BaseEngineComponent", Logger.format("--> start(%s)", this.getClass().getSimpleName()));

        // Stored before the cancellation check, so the reference stays set even when start throws.
        this.engineContext = engineContext;

        // enforce proper engine cancellation procedure
        if (((ServiceLocator) this.engineContext).cancelled)
            throw new EngineCancellationException("Engine cancelled - starting procedure stopped");

        // The thread is named after the concrete subclass.
        handlerThread = new HandlerThread(this.getClass().getSimpleName());
        handlerThread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler below
        // always gets a live looper.
        looper = handlerThread.getLooper();
        handler = new Handler(looper) {
            @Override
            public final void handleMessage(Message msg) {
                handleEngineMessage(msg);
            }
        };
    }

    /**
     * Handles all incoming messages from the
     * {@link Handler Engine's Handler}
     *
     * @param msg The message to be handled
     */
    public abstract void handleEngineMessage(Message msg);

    /**
     * Convenience method to return the base context of the engine
     *
     * @return the engine's context
     */
    public Context getContext() {
        return ((ServiceLocator) this.engineContext).getContext();
    }

    /**
     * Convenience method for ensuring the handler has been created and is available for
     * handling messages.
     *
     * @return return <code>true</code> if the engine's handler is ready for use. Return
     * <code>false</code> otherwise.
     */
    public final synchronized boolean isHandlerReady() {
        return (this.handler != null);
    }

    public final BaseMonitor getOrCreateMonitor(MonitorType type) {
        return ((ServiceLocator) this.engineContext).getOrCreateMonitor(type);
    }

    public final AlertRuleStore getAlertRuleStore() {
        return ((ServiceLocator) this.engineContext).persistentStoreManager;
    }

    public final void sendEngineMessage(int messageId, Object messageObj) {
        // Throws NullPointerException before start or after stop, because handler is null then.
        Message message = this.handler.obtainMessage(messageId);
        message.obj = messageObj;
        this.handler.sendMessage(message);
    }

    @Override
    public void stop() {
        // release lock to engine
        // prevent handler messages from resurrecting engine
        // safe-quit handler's looper and thread

        HandlerThread handlerThreadRef = null;

        synchronized (this) {
            handlerThreadRef = this.handlerThread;
            if (this.looper != null) {
                // quitSafely lets messages already due finish before the looper ends.
                this.looper.quitSafely();
            }
        }

        if (handlerThreadRef != null) {
            // Joining from the handler thread itself would wait forever, so the join is skipped
            // there.
            if (Thread.currentThread().getId() != handlerThreadRef.getThreadId()) {
                try {
                    // The join runs outside the lock, so messages still being handled can call
                    // synchronized methods without deadlocking.
                    handlerThreadRef.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fields are cleared only after the thread has ended, so isHandlerReady stays true until
        // then.
        synchronized (this) {
            this.engineContext = null;
            this.handlerThread = null;
            this.looper = null;
            this.handler = null;
        }
    }

}
