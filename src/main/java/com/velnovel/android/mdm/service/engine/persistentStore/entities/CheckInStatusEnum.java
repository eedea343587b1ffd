package com.velnovel.android.mdm.service.engine.persistentStore.entities;

// WARNING !!!!!!!
// Never TOUCH or CHANGE the order of the list below under ANY circumstance.
public enum CheckInStatusEnum
{
    /**
     * Pending is the initial status: ReporterCheckIn defaults new rows to it. Add any new value
     * after Sent.
     */
    Pending,
    Sending,
    Sent
}
