package app.network;

import app.listener.MonitorListener;

/**
 * Listener of the network context monitor, told when the connectivity state changes.
 */
public interface ContextListener extends MonitorListener {
    void onConnectivityChanged();
}
