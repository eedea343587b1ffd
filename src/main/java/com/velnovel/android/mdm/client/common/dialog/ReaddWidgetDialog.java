/*
 * Tells the user to add the widget again, with a heading, a body and a single OK button that
 * reports a positive result.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class ReaddWidgetDialog extends TwoButtonDialog
{
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setHeading(resources.getString(R.string.Popup_readdWidget_Title));
        setDescription(resources.getString(R.string.Popup_readdWidget_Body));
        setButton1(resources.getString(R.string.OK));
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        // Only passes the call to TwoButtonDialog, which passes it up again.
        super.onDismiss(dialog);
    }
    
}
