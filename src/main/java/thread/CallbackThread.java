/*
 * Runs a stored callback once, on this thread, when the thread is started.
 */
package thread;

import feedback.UploadTask;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class CallbackThread extends Thread {

    public final Function0<Unit> callback;

    @Override
    public final void run() {
        this.callback.invoke();
    }

    /**
     * The upload task is stored as a Function0, so it must implement that type.
     */
    public CallbackThread(UploadTask callback) {
        super();
        this.callback = callback;
    }
}
