package timers;

import android.os.Handler;

/**
 * The task a timer runs: each firing sends message {@code what} to the handler.
 * {@link #scheduled} tells whether a timer currently runs it.
 */
public class TimerMessage implements Runnable {

    public final int what;
    public final Handler handler;
    public volatile boolean scheduled;

    public TimerMessage(int what, Handler handler) {
        this.what = what;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(what);
    }
}
