package com.velnovel.android.mdm.service.engine.monitor.networkContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.context2.ServiceLocator;

import core.EngineContext;

import intents.ReceiverIntentAction;

import e0.a_2;

public class NetworkContextReceiver extends BroadcastReceiver
{
    public final EngineContext engine;

    /**
     * The instance must be a ServiceLocator. Both the constructor and onReceive cast it, and any
     * other type throws ClassCastException.
     */
    public NetworkContextReceiver(EngineContext instance)
    {
        engine = instance;

        // Only the RatStateChanged action passes this filter.
        IntentFilter i = new IntentFilter();
        i.addAction(ReceiverIntentAction.RatStateChanged.getAction());
        a_2.d(((ServiceLocator) engine).getContext(), this, i);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        ((ServiceLocator) engine).handleIntent(intent);
    }
}
