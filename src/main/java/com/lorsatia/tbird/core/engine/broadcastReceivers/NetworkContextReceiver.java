/*
 * Forwards the platform's data-connection state broadcasts to the engine. The constructor
 * registers the receiver on the engine's context, each received intent goes to
 * EngineImpl.handleIntent, and unregister removes the receiver. Registering and unregistering are
 * both skipped when the engine is null or flagged destroyed.
 */
package com.lorsatia.tbird.core.engine.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lib.shared.sdk.core.engine.Engine;
import lib.shared.sdk.core.engine.EngineImpl;

public class NetworkContextReceiver extends BroadcastReceiver {

    public Engine engine;

    public NetworkContextReceiver(Engine engine) {

        this.engine = engine;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");

        Engine engineLocal = this.engine;
        // The engine is cast to EngineImpl without a check, so any other Engine type fails here
        // with ClassCastException; a null or destroyed engine leaves the receiver unregistered.
        if (engineLocal != null && !((EngineImpl) engineLocal).destroyed) {
            ((EngineImpl) engineLocal).getContext().registerReceiver(this, intentFilter);
        }
    }

    public void unregister() {

        Engine engineLocal = this.engine;
        // Android throws IllegalArgumentException when unregistering a receiver that was never
        // registered, so call this once and only after registration succeeded.
        if (engineLocal != null && !((EngineImpl) engineLocal).destroyed) {
            ((EngineImpl) engineLocal).getContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ((EngineImpl) this.engine).handleIntent(intent);
    }
}
