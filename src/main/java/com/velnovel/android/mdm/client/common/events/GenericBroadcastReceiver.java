/*
 * Turns system broadcasts into ClientEvents signals. The action is mapped to an IntentTypeEnum,
 * and the time-changed and locale-changed types fire the matching shared signal, so registered
 * observers run inside onReceive. Every other action is only logged.
 */
package com.velnovel.android.mdm.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.hibernation.Logger;
import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;

public class GenericBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		IntentTypeEnum receiverIntentAction = IntentTypeEnum.fromAction(action);

		final String TAG = "ClientReceiver";
		Logger.debug(TAG,
           Logger.format("--> onReceive [%s => %s]", action, intent.toString()));

		switch(receiverIntentAction) {
			case SystemTimeChanged:
				ClientEvents.systemTimeChanged.notifyChanged();
				break;

			case SystemLocaleChanged:
				ClientEvents.systemLocaleChanged.notifyChanged();
				break;

			// Other mapped actions pass through with just the entry and exit logs.
			default:
				break;
		}

		Logger.debug(TAG, "<-- onReceive");
	}
}
