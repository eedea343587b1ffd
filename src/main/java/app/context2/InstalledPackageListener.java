package app.context2;

import app.hibernation.Logger;

import packages.PackageMonitorListener;

/**
 * Only initialization is acted on, by logging; package add, remove and change events do nothing.
 */
public final class InstalledPackageListener extends PackageMonitorListener {

	@Override
	public final void onPackageAdded() {
	}

	@Override
	public final void onPackageRemoved() {
	}

	@Override
	public final void onPackageChanged() {
	}

	@Override
	public final void onInitialized() {
		Logger.d("Engine", "InstalledPackageMonitor is initialized.");
	}

}
