package app.consent4;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.lorsatia.tbird.sdk.broadcastreceiver.TweetyBirdBroadcastReceiver;

import app.presenter.PendingConsentListener;
import app.provider.UriCallback;

import java.util.ArrayList;

/**
 * Callback that registers a BroadcastReceiver for debug commands.
 *
 * <p>When called, it:
 *   1. Marks the receiver as registered (receiverRegistered = true)
 *   2. Notifies and clears the pending listeners
 *   3. Registers a TweetyBirdBroadcastReceiver for debug commands
 *
 */
public final class DebugCommandRegistrar implements UriCallback {

    public final Context context;

    public DebugCommandRegistrar(Application app) {
        this.context = app;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onUriChanged(Uri uri) {
        ConsentBase.receiverRegistered = true;

        // Notify all pending listeners
        for (PendingConsentListener listener : (ArrayList<PendingConsentListener>) ConsentBase.pendingListeners) {
            listener.onConsentReady();
        }
        ConsentBase.pendingListeners.clear();

        // Register debug command receiver
        TweetyBirdBroadcastReceiver receiver = new TweetyBirdBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lorsatia.tbird.DEBUG_COMMANDS");
        // The debug commands come from outside the app (adb shell), so from API 33 on the receiver
        // is registered as exported; only a sender holding DUMP, as the shell does, reaches it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intentFilter, "android.permission.DUMP", null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter, "android.permission.DUMP", null);
        }
    }
}
