/*
 * Listens at run time for the RAT state change action and hands each matching intent to the
 * engine's handleIntent. It registers itself in its constructor, so creating an instance starts
 * delivery.
 */
package com.velnovel.android.mdm.service.engine.monitor.networkContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.context2.ServiceLocator;

import engine.EngineContext;

import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;

public class NetworkContextReceiver extends BroadcastReceiver
{
    public final EngineContext engineContext;

    public NetworkContextReceiver(EngineContext instance)
    {
        engineContext = instance;

        IntentFilter filter = new IntentFilter();
        // engineContext must really be a ServiceLocator, or the casts here and in onReceive throw
        // ClassCastException.
        filter.addAction(IntentTypeEnum.RatStateChanged.getAction());
        ((ServiceLocator) engineContext).getContext().registerReceiver(this, filter);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        ((ServiceLocator) engineContext).handleIntent(intent);
    }
}
