/*
 * Listens for the location-provider-changed broadcast and hands each received intent to the
 * engine, which is cast to ServiceLocator for both its Android context and intent handling; the
 * receiver registers itself when constructed and stays registered until unregister is called.
 */
package com.velnovel.android.mdm.service.engine.monitor.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.hibernation.Logger;
import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;
import app.context2.ServiceLocator;
import engine.EngineContext;

/**
 * Receiver that forwards location provider change intents to the engine context
 */
public class LocationContextReceiver extends BroadcastReceiver
{
	private final EngineContext		 engine;

	/**
	 * The engine context must also be a ServiceLocator, or the cast throws ClassCastException
	 * during construction.
	 */
	public LocationContextReceiver(EngineContext engineContext)
	{
		engine = engineContext;
		IntentFilter connectedStateFilter = new IntentFilter();
		connectedStateFilter.addAction(IntentTypeEnum.LocationProviderChanged.getAction());
		((ServiceLocator) engine).getContext().registerReceiver(this, connectedStateFilter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		((ServiceLocator) engine).handleIntent(aIntent);
	}
	
	public final void unregister()
	{
	      // Android throws IllegalArgumentException for a receiver that is not registered, so a
	      // repeated call only logs a warning.
	      try
	      {
	         ((ServiceLocator) engine).getContext().unregisterReceiver(this);
	      }
	      catch(IllegalArgumentException ex)
	      {
	         Logger.warn("LocationContextReceiver", "Caught an IllegalArgumentException while unregistering receiver. Ex: " + ex.getMessage());
	      }
	}
}
