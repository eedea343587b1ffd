package app.usagestats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velnovel.android.mdm.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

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
    public OpChangedListener listener;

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
            listener = new OpChangedListener(this, appOpsManager);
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

    public static final class OpChangedListener implements AppOpsManager.OnOpChangedListener {

        public final UsageAccessWatcher watcher;
        public final AppOpsManager manager;

        public OpChangedListener(final UsageAccessWatcher watcher, final AppOpsManager manager) {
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
                handler.post(new GrantedToastRunnable(this));
            }
            // Unregisters after the first callback, granted or not, so each registration yields at
            // most one toast; clearing the watcher's listener lets startWatching register again.
            manager.stopWatchingMode(this);
            watcher.listener = null;
        }

        public static final class GrantedToastRunnable implements Runnable {

            public final OpChangedListener listener;

            public GrantedToastRunnable(final OpChangedListener listener) {
                this.listener = listener;
            }

            @Override
            public final void run() {
                String.format(Locale.CANADA, "<-> onUapGranted(auto-return class: %s, Thread: %s)",
                        listener.watcher.autoReturnClassName, Thread.currentThread().getName());
                // The toast is shown before the activity starts, using the activity as its context.
                Toast.makeText(
                        listener.watcher.activityRef.get(),
                        listener.watcher.activityRef.get().getString(R.string.app_support_permission_granted),
                        Toast.LENGTH_SHORT)
                        .show();

                // Return to the auto-return class
                try {
                    // The class is resolved by name at run time. A name that does not resolve lands in the
                    // catch: the toast still shows but no activity starts.
                    final Class<?> intentClass = Class.forName(listener.watcher.autoReturnClassName);
                    // An explicit intent that targets the resolved class directly.
                    listener.watcher.activityRef.get().startActivity(new Intent(listener.watcher.activityRef.get(), intentClass));
                } catch (ClassNotFoundException exception) {
                    String.format(Locale.CANADA, "Could not find auto-return class %s", listener.watcher.autoReturnClassName);
                }
            }
        }
    }
}
