/*
 * Passes screen-on and screen-off broadcasts to the engine. The constructor registers the receiver
 * on the engine's context, onReceive hands each intent to EngineImpl.handleIntent, and unregister
 * detaches it. Both steps are skipped when the engine is null or flagged destroyed.
 */
package com.lorsatia.tbird.core.engine.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lib.shared.sdk.core.engine.Engine;
import lib.shared.sdk.core.engine.EngineImpl;

public class ScreenStateReceiver extends BroadcastReceiver {

    public Engine engine;

    public ScreenStateReceiver(Engine engine) {

        this.engine = engine;

        IntentFilter intentFilter = new IntentFilter();
        // The platform delivers screen on and off only to receivers registered at runtime like
        // this one, not to receivers declared in the manifest.
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        Engine engineLocal = this.engine;
        if (engineLocal != null && !((EngineImpl) engineLocal).destroyed) {
            ((EngineImpl) engineLocal).getContext().registerReceiver(this, intentFilter);
        }
    }

    public void unregister() {

        Engine engineLocal = this.engine;
        // If the engine was destroyed after construction, this skips the unregister and the
        // receiver stays attached to the context.
        if (engineLocal != null && !((EngineImpl) engineLocal).destroyed) {
            ((EngineImpl) engineLocal).getContext().unregisterReceiver(this);
        }
    }

    /**
     * There is no null or destroyed check here; a receiver only reaches this after the constructor
     * registered it with a live EngineImpl.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        ((EngineImpl) this.engine).handleIntent(intent);
    }
}
