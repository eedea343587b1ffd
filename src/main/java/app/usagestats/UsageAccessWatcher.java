package app.usagestats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;

import java.lang.ref.WeakReference;

/*
* Listens for changes to the usage stats permission. When the permission is granted, shows a toast
* and then starts an instance of the auto-return class name given at construction.
* */
@SuppressLint("NewApi")
public final class UsageAccessWatcher {

    public final String autoReturnClassName;
    /**
     * Held weakly so the watcher never keeps the activity alive; every path checks get() for null
     * before using it.
     */
    public final WeakReference<Activity> activityRef;
    public UsageAccessWatcher$OpChangedListener listener;

    public UsageAccessWatcher(final Activity activity, final String autoReturnClassName) {
        this.autoReturnClassName = autoReturnClassName;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Begin watching for changes to our UsageStats permission.
     */
    public final void startWatching() {
        // A non-null listener means one is already registered, so repeated calls register only
        // once.
        if (activityRef == null || activityRef.get() == null || listener != null) {
            return;
        }
        final AppOpsManager appOpsManager = (AppOpsManager) activityRef.get().getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            listener = new UsageAccessWatcher$OpChangedListener(this, appOpsManager);
            // A null package name watches this op for every package, not only this app.
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, null, listener);
        }
    }

    /**
     * Finish watching for changes to our UsageStats permission.
     */
    public final void stopWatching() {
        if (activityRef == null || activityRef.get() == null || listener == null) {
            return;
        }

        final AppOpsManager appOpsManager = (AppOpsManager) activityRef.get().getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            appOpsManager.stopWatchingMode(listener);
        }
        // Cleared even when the manager lookup fails, so startWatching can register again
        // afterwards.
        listener = null;
    }
}
