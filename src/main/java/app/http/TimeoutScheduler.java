/*
 * Process-wide singleton that runs per-connection timeouts on one background HandlerThread.
 * schedule starts the thread on demand, and the thread quits once no timeouts are pending. The
 * pending map links each connection to its posted task, so cancel can withdraw the task before it
 * fires and both paths end in the same idle check.
 */
package app.http;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

public final class TimeoutScheduler {
    public static TimeoutScheduler instance;

    public HandlerThread thread = null;
    public Handler handler = null;
    /**
     * Maps each HttpConnection to its posted Runnable; only when this map is empty may stopIfIdle
     * quit the thread.
     */
    public final HashMap pending = new HashMap();

    public static synchronized TimeoutScheduler getInstance() {
        if (instance == null) {
            instance = new TimeoutScheduler();
        }
        return instance;
    }

    /**
     * Withdraws a timeout that has not fired yet. For a connection with no entry, for example one
     * whose timeout already ran, it only runs the idle check.
     */
    public final synchronized void cancel(HttpConnection connection) {
        Runnable task = (Runnable) pending.get(connection);
        if (task != null) {
            handler.removeCallbacks(task);
            pending.remove(connection);
        }
        stopIfIdle();
    }

    public final synchronized void startThread() {
        // Also starts a new thread when the old one has died, and builds a fresh Handler on its
        // looper.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("HttpTimeoutHandlerThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Quits the looper and drops both references, so the next schedule builds a new thread.
     */
    public final synchronized void stopThread() {
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    public final synchronized void stopIfIdle() {
        if (thread != null && pending.isEmpty()) {
            stopThread();
        }
    }

    public final synchronized void schedule(HttpConnection connection, long delayMillis) {
        // Starting the thread first makes sure handler is set before the post below.
        startThread();
        Runnable task = new ScheduledTimeout(this, connection);
        pending.put(connection, task);
        handler.postDelayed(task, delayMillis);
    }
}
