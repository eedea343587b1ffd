/*
 * Opens the summary screen when the removed-SIM notification tap action arrives. Any other action
 * is only logged.
 */
package com.velnovel.android.mdm.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.hibernation.Logger;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

public class MultiSimRemovePlanDialogReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    final String TAG = "MultiSimRPDReceiver";
    Logger.debug(TAG, String.format("--> onReceive(), action: %s", intent.getAction()));

    // An intent with no action returns here, before equals would be called on null.
    if (intent.getAction() == null)
    {
      return;
    }

    if (intent.getAction().equals("action.multi.sim.removed.notification.tapped"))
    {
      // User has tapped the notification
      Intent summaryIntent = new Intent(context, SummaryActivity.class);
      // NEW_TASK is required because the activity is started from a receiver Context rather than
      // from an Activity.
      summaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(summaryIntent);
    }
  }
}
