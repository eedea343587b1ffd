/*
 * Adds screen-on and screen-off callbacks to MonitorListener; ScreenStateMonitor casts every
 * registered listener to this type before calling it.
 */
package app.screen.monitor;

import app.listener.MonitorListener;

public abstract class ScreenStateListener implements MonitorListener {
    public abstract void onScreenOn();
    public abstract void onScreenOff();
}
