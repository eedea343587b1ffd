package com.velnovel.android.mdm.service.engine.monitor.screenState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.context2.ServiceLocator;

import engine.EngineContext;

/**
 * Registers for screen on/off broadcasts on creation and hands them to the engine.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public final EngineContext engine;

    public ScreenStateReceiver(EngineContext engine) {
        this.engine = engine;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ((ServiceLocator) engine).getContext().registerReceiver(this, intentFilter);
    }

    public void unregister() {
        ((ServiceLocator) engine).getContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ServiceLocator) engine).handleIntent(intent);
    }
}
