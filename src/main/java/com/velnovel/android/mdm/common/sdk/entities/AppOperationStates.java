package com.velnovel.android.mdm.common.sdk.entities;

/**
 * States of an app operation.
 */
public final class AppOperationStates
{
    private AppOperationStates()
    {
    }

    public enum Mode
    {
        Granted,
        Denied
    }
}
