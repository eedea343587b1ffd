package app.usagestats;

import android.content.Intent;
import android.widget.Toast;

import com.velnovel.android.mdm.R;

import java.util.Locale;

public final class UsageAccessWatcher$OpChangedListener$GrantedToastRunnable implements Runnable {

    public final UsageAccessWatcher$OpChangedListener listener;

    public UsageAccessWatcher$OpChangedListener$GrantedToastRunnable(final UsageAccessWatcher$OpChangedListener listener) {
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
