/*
 * Three report states, in ordinal order Pending, Sending, Sent.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

public enum ReportStatusEnum {
    Pending,
    Sending,
    Sent;

    private ReportStatusEnum() {

    }
}
