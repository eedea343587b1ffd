package thread;

import feedback.UploadTask;

import jc.l_2;

import wc.Function0;

public final class CallbackThread extends Thread {

    public final Function0<l_2> callback;

    @Override
    public final void run() {
        // Runs the given task once on this thread.
        this.callback.invoke();
    }

    public CallbackThread(UploadTask callback) {
        super();
        this.callback = callback;
    }
}
