/*
 * Explains the storage permission and offers enable and dismiss buttons; it cannot be cancelled.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

public class StoragePermissionDialog extends TwoButtonDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setDescription(getString(com.velnovel.android.mdm.R.string.StoragePermissionDescription));
        setButton1(resources.getString(com.velnovel.android.mdm.R.string.Enable_Permission));
        setButton2(resources.getString(com.velnovel.android.mdm.R.string.PlanConfigScreen_Button_DismissTitle));
        // Back press or an outside touch cannot close it, so a choice must be made through one of
        // the two buttons.
        setCancelable(false);
        return dialog;
    }
}
