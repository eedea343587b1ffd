/*
 * Warns before a device is removed from a shared plan. The arguments must hold "device_to_delete",
 * which is formatted into the warning text. Button 1 carries Remove and button 2 carries Cancel.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class RemoveDeviceWarningDialog extends TwoButtonDialog
{
    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog rDialog = super.onCreateDialog(savedInstanceState);
        String deviceToDelete = getArguments().getString("device_to_delete");
        setHeading(getString(R.string.Warning));
        setDescription(String.format(getString(R.string.PlanConfigScreen_Shared_RemoveWarningText), deviceToDelete));
        setButton2(getString(R.string.Cancel));
        setButton1(getString(R.string.Remove));
        return rDialog;
    }
}
