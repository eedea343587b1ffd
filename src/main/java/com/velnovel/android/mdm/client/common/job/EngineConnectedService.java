/*
 * Started-service base that connects to the engine only when the app is not the foreground app,
 * holding a partial wake lock while it works. onStartCommand decides foreground status by process
 * importance on API 21 and later, or by the top running task before that. When not in the
 * foreground, it binds the engine, registers as a listener, and hands a new EngineConnector to
 * AsyncHandler. stopEngine reverses this and releases the wake lock, and it stops the service
 * unless it was reached from onDestroy. Subclasses call stopEngine when their work is done.
 */
package com.velnovel.android.mdm.client.common.job;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;
import com.velnovel.android.mdm.client.common.controller.EngineConnector;
import com.velnovel.android.mdm.common.sdk.implementation.AsyncHandler;

import java.util.List;

public abstract class EngineConnectedService extends Service
        implements EngineConnector.EngineConnectorListener {
    //--------------------------------------------------------------
    // Members
    //--------------------------------------------------------------
    public EngineConnector engineConnector;
    /**
     * Held for at most five minutes per start; each new start replaces it.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set by onDestroy so stopEngine knows not to call stopSelf during teardown.
     */
    private boolean destroyed;

    //--------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------

    public EngineConnectedService() {
        destroyed = false;
    }


    //--------------------------------------------------------------
    // IBinded Service Contract
    //--------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // Null makes the service start-only; clients cannot bind to it.
        return null;
    }


    //--------------------------------------------------------------
    // Service Callback
    //--------------------------------------------------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        boolean isForeground = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String packageName = this.getApplicationContext().getPackageName();
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();

                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        if (appProcess.processName.equals(packageName)) {
                            isForeground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                            break;
                        }
                    }
                }
            }
        } else {
            // Before API 21, only the package of the single top running task is compared.
            String packageName = this.getApplicationContext().getPackageName();
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            String foregroundTaskPackageName = null;
            List<ActivityManager.RunningTaskInfo> taskList;
            if (manager != null &&
                    (taskList = manager.getRunningTasks(1)) != null
                    && taskList.size() > 0) {
                foregroundTaskPackageName = taskList.get(0).topActivity.getPackageName();
            }

            // If no task was found, foregroundTaskPackageName stays null and equals returns false,
            // so the service treats itself as background.
            isForeground = packageName.equals(foregroundTaskPackageName);
        }

        if (!isForeground) {
            engineConnector = new EngineConnector(this);
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // A repeated start would otherwise leave the earlier lock held beside the new
                    // one.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake.lock.engineConnected.service");
                    // With the timeout, 5 × 60 × 1000 = 300000 ms, the lock lapses by itself even
                    // if stopEngine is never called.
                    mWakeLock.acquire(5 * 60 * 1000L /*5 mins*/);
                }
                MyDataManagerApplication.getInstance().bindEngineService();
                MyDataManagerApplication.getInstance().registerEngineListener(this);
                AsyncHandler.getInstance().setActivity(engineConnector);
                AsyncHandler.getInstance().setPaused(false);
                engineConnector.checkIsConnectedToEngine();
            } catch (SecurityException e) {
                Log.w("EngineConnService", "Application does not have permission to access services");
            }
        }

        // The system will not recreate the service after killing it, whether or not the engine
        // path ran.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // Must be set before stopEngine so it skips stopSelf while already being destroyed.
        destroyed = true;
        stopEngine();
        super.onDestroy();
    }


    //--------------------------------------------------------------
    // Utilities
    //--------------------------------------------------------------

    public final void stopEngine() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        AsyncHandler.getInstance().setPaused(true);
        AsyncHandler.getInstance().setActivity(null);
        MyDataManagerApplication.getInstance().unregisterEngineListener(this);

        if (!destroyed) {
            stopSelf();
        }
    }
}
