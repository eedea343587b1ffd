/*
 * Turns each broadcast, whatever its action, into a DebugCommandListener and registers it with
 * ProviderHelper using a main-looper Handler; the listener checks the action itself.
 */
package com.lorsatia.tbird.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.provider.ProviderHelper;

public class TweetyBirdBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();
        ProviderHelper.registerObserver(context, new Handler(context.getMainLooper()), new DebugCommandListener(context, intent));
    }
}
