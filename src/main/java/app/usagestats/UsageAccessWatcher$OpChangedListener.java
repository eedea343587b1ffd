package app.usagestats;

import android.app.AppOpsManager;
import android.os.Handler;
import android.os.Looper;

public final class UsageAccessWatcher$OpChangedListener implements AppOpsManager.OnOpChangedListener {

    public final UsageAccessWatcher watcher;
    public final AppOpsManager manager;

    public UsageAccessWatcher$OpChangedListener(final UsageAccessWatcher watcher, final AppOpsManager manager) {
        this.watcher = watcher;
        this.manager = manager;
    }

    @Override
    public final void onOpChanged(String op, String packageName) {
        // Only a change to the usage-stats op that now reads as allowed, while the activity is
        // still reachable, triggers the toast.
        if (AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op) &&
                manager.checkOpNoThrow(op, android.os.Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED &&
                watcher.activityRef != null && watcher.activityRef.get() != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            // The callback thread is not guaranteed to be the main thread, so the toast and
            // activity start are posted to it.
            handler.post(new UsageAccessWatcher$OpChangedListener$GrantedToastRunnable(this));
        }
        // Unregisters after the first callback, granted or not, so each registration yields at
        // most one toast.
        manager.stopWatchingMode(this);
    }
}
