package com.velnovel.android.mdm.common.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.velnovel.android.mdm.common.sdk.entities.AppOpEnum;
import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;

/**
 * Reads the state of the app's operations from the system's AppOpsManager.
 */
public final class AppOpsHelper
{
    private final Context context;

    private AppOpsHelper(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static AppOpsHelper getInstance(Context context)
    {
        return new AppOpsHelper(context);
    }

    public AppOperationStates.Mode getOpState(AppOpEnum op)
    {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null && appOps.checkOpNoThrow(op.getOpName(), Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED)
        {
            return AppOperationStates.Mode.Granted;
        }
        return AppOperationStates.Mode.Denied;
    }
}
