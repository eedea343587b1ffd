/*
 * Asks a yes or no question about the share plan while roaming: Yes reports a positive result and
 * No reports a negative one.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class SharePlanRoamingDialog extends TwoButtonDialog
{

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The base call inflates the layout and finds the views; the setters below rely on those
        // views.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setHeading(getString(R.string.Notification_SharePlanCurrentlyRoamingHeader));
        setDescription(getString(R.string.Notification_SharePlanCurrentlyRoamingMessage));
        setButton1(getString(R.string.Yes_CAPS));
        setButton2(getString(R.string.No_CAPS));
        return dialog;
    }
}
