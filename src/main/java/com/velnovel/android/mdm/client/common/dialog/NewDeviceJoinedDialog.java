/*
 * Fills the shared two-button layout with the new-device title and body, an adjust-allocation
 * first button and a later second button.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class NewDeviceJoinedDialog extends TwoButtonDialog
{
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The base call must come first, because it inflates the layout and finds the views that
        // the setters below write to.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setHeading(getString(R.string.VelraNex_NewDeviceJoinedAlert_Title));
        setDescription(getString(R.string.VelraNex_NewDeviceJoinedAlert_Body));
        setButton1(getString(R.string.VelraNex_AdjustAllocation));
        setButton2(getString(R.string.VelraNex_NewDeviceDialog_Button_Later));
        return dialog;
    }

}
