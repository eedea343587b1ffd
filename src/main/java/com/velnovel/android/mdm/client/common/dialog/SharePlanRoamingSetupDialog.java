/*
 * Warns about roaming during share plan setup, using the same heading as the roaming dialog;
 * Continue reports a positive result and Cancel reports a negative one.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class SharePlanRoamingSetupDialog extends TwoButtonDialog
{
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The base call must run before the setters, which write into the views it finds.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setHeading(getString(R.string.Notification_SharePlanCurrentlyRoamingHeader));
        setDescription(getString(R.string.Notification_SharePlanCurrentlyRoamingSetupPlanMessage));
        setButton1(getString(R.string.Continue));
        setButton2(getString(R.string.Cancel));
        return dialog;
    }
}
