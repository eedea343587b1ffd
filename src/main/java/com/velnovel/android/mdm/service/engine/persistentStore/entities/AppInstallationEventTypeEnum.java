package com.velnovel.android.mdm.service.engine.persistentStore.entities;

// WARNING !!!!!!!
// Never TOUCH or CHANGE the order of the list below under ANY circumstance.
public enum AppInstallationEventTypeEnum
{
    Unknown,
    Present,
    Install,
    Upgrade,
    Uninstall,
    UninstallPending,
    Reinstall;

    @Override
    public final String toString()
    {
        // Prints the ordinal, for example "3" for Upgrade. Code that needs the readable name calls
        // name(), as AppInstallationEvent.toString does.
        return String.valueOf( this.ordinal() );
    }
}
