package com.velnovel.android.mdm.gui.general;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the operator notification dialog (79) for a launch from an in-app notification.
 */
public class NotificationHandler
{
    public void handle(Intent intent, Activity activity)
    {
        activity.showDialog(79, intent.getExtras());
    }
}
