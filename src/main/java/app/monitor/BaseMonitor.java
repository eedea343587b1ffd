/*
 * Queues Android intents for a monitor and announces each one to the engine with message 1001.
 * When the engine handles that message it calls takeAnnouncedIntent, which removes the oldest
 * queued intent and hands it to processReceiverIntent, a hook subclasses may override. The queue
 * is guarded by its own lock, while stop clears the listener set under the instance lock and then
 * empties the queue.
 */
package app.monitor;

import android.content.Intent;
import android.os.Message;

import app.hibernation.Logger;

import java.util.ArrayList;

import app.context2.BaseEngineComponent;
import listeners.ListenerSet;
import app.listener.MonitorListener;

public abstract class BaseMonitor extends BaseEngineComponent {
    public final ListenerSet<MonitorListener> listeners = new ListenerSet<>();
    public final ArrayList<Intent> receiverIntents = new ArrayList<>();

    public final void addReceiverIntent(Intent intent) {
        if (intent != null) {
            synchronized (this.receiverIntents) {
                this.receiverIntents.add(intent);
            }
            // The message is sent only after the intent is in the queue, so a handler that reacts
            // to it can find that intent.
            sendEngineMessage(1001, null);
            return;
        }
        Logger.error("BaseMonitor", "Failed to add receiver intent. intent is null");
    }

    public final Intent takeReceiverIntent() {
        synchronized (this.receiverIntents) {
            // Removing index 0 keeps first-in, first-out order; an empty queue yields null instead
            // of throwing.
            Intent remove = this.receiverIntents.size() > 0 ? this.receiverIntents.remove(0) : null;
            return remove;
        }
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (this) {
            this.listeners.clear();
        }
        synchronized (this.receiverIntents) {
            this.receiverIntents.clear();
        }
    }

    /**
     * Takes and processes the receiver intent that engine message 1001 announces; null for another
     * message or when none is waiting.
     */
    public final Intent takeAnnouncedIntent(Message message, String tag) {
        // Any other message code is logged and ignored, with no intent taken.
        if (message.what != 1001) {
            Logger.warn(tag, Logger.format("[%d] was unexpected", message.what));
            return null;
        }
        Intent intent = takeReceiverIntent();
        // The queue can already be empty, for example after stop cleared it before the message was
        // handled, so the hook runs only for a real intent.
        if (intent != null) {
            processReceiverIntent(intent);
        }
        return intent;
    }

    public void processReceiverIntent(Intent intent) {
        Logger.debug("BaseMonitor", "processReceiverIntent. intent: " + intent);
    }

    public final void addListener(MonitorListener monitorListener) {
        this.listeners.add(monitorListener);
    }

    public final void removeListener(MonitorListener monitorListener) {
        this.listeners.remove(monitorListener);
    }
}
