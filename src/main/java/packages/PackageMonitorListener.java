package packages;

import app.listener.MonitorListener;

/**
 * Listener of the installed package monitor.
 */
public abstract class PackageMonitorListener implements MonitorListener {
    public abstract void onPackageAdded();

    public abstract void onPackageRemoved();

    public abstract void onPackageChanged();

    public abstract void onInitialized();
}
