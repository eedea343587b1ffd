package app.hibernation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsatia.appsupport.hibernation.UpdatedAppReceiver;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

/**
 * Hilt base of UpdatedAppReceiver: injects the receiver from the app-wide component on its first
 * broadcast.
 */
public abstract class UpdatedAppBaseReceiver extends BroadcastReceiver {
    public volatile boolean injected = false;
    public final Object injectLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            synchronized (injectLock) {
                if (!injected) {
                    ((UpdatedAppRegistry) BroadcastReceiverComponentManager.generatedComponent(context)).registerReceiver((UpdatedAppReceiver) this);
                    injected = true;
                }
            }
        }
    }
}
