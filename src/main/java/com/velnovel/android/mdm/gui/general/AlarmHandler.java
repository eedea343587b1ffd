package com.velnovel.android.mdm.gui.general;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the data-limit alarm dialog (78) for a launch from a usage alarm notification.
 */
public class AlarmHandler
{
    public void handle(Intent intent, Activity activity)
    {
        activity.showDialog(78, intent.getExtras());
    }
}
