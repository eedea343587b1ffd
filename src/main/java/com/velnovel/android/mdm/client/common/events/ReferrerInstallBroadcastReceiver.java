/*
 * Saves the install referrer carried by an install-referrer broadcast. onReceive maps the action
 * to IntentTypeEnum and acts only on InstallReferrer. For that type it takes the intent extras and
 * reads the "referrer" entry. It then writes that entry to the "mdm_preferences" shared
 * preferences under "install_referrer". Every other action is only logged, and an earlier stored
 * referrer is overwritten by each new one.
 */
package com.velnovel.android.mdm.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.hibernation.Logger;
import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;

public class ReferrerInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        IntentTypeEnum receiverIntentAction = IntentTypeEnum.fromAction(action);

        final String TAG = "ReferrerReceiver";
        Logger.debug(TAG,
                Logger.format("--> onReceive [%s => %s]", action, intent.toString()));

        if (receiverIntentAction == IntentTypeEnum.InstallReferrer) {
            Bundle referrerData = getReferrerDetails(intent);
            extractAndSaveReferrer(context, referrerData);
            // This log is written after the save, so it marks the end of referrer handling.
            Logger.debug(TAG, "<-- getReferrerDetails()");
        }

        Logger.debug(TAG, "<-- onReceive");
    }

    private Bundle getReferrerDetails(Intent referrerIntent) {
        Logger.debug("ReferrerReceiver", "--> getReferrerDetails()");

        return referrerIntent.getExtras();
    }

    private void extractAndSaveReferrer(Context context, Bundle referrerDetailsBundle) {
        // Missing extras or a missing "referrer" key leaves any stored value as it was.
        if (referrerDetailsBundle == null) return;

        String key = "referrer";
        if (!referrerDetailsBundle.containsKey(key)) return;

        // If the key is present but maps to null, the null is passed to putString, which removes
        // the stored entry.
        String referrerString = referrerDetailsBundle.getString(key);
        Logger.debug("ReferrerReceiver", Logger.format("%s => [%s]", key, referrerString));

        saveReferrer(context, referrerString);
    }

    private void saveReferrer(Context context, String referrer) {
        String NAME = "mdm_preferences";
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("install_referrer", referrer);
        // commit writes synchronously, so the value is on disk before onReceive returns.
        editor.commit();
    }
}
