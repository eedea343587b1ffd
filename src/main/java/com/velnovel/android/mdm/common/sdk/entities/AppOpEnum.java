package com.velnovel.android.mdm.common.sdk.entities;

/**
 * The app operations (AppOpsManager op names) the screens check before they read call and message
 * history.
 */
public enum AppOpEnum
{
    ReadCallLog("android:read_call_log"),
    ReadSms("android:read_sms");

    private final String mOpName;

    AppOpEnum(String opName)
    {
        mOpName = opName;
    }

    public String getOpName()
    {
        return mOpName;
    }
}
