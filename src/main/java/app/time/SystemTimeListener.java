package app.time;

import app.listener.MonitorListener;

/**
 * Listener of the system time monitor.
 */
public abstract class SystemTimeListener implements MonitorListener {
    /** The wall-clock time or date was changed. */
    public abstract void onUpResumed();

    /** The time zone was changed. */
    public abstract void onUpResetting();
}
