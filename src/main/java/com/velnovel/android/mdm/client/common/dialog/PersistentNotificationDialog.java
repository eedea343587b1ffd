/*
 * Asks whether to keep a persistent notification, with a title, an accuracy warning, and Enable
 * and Disable buttons; it cannot be cancelled.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class PersistentNotificationDialog extends TwoButtonDialog
{
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setHeading(resources.getString(R.string.Settings_Toggle_PersistentNotification));
        setDescription(resources.getString(R.string.PersistentNotificationAccuracyWarning));
        // Disable is button2 and reports a negative result; Enable is button1 and reports a
        // positive result.
        setButton2(resources.getString(R.string.Disable));
        setButton1(resources.getString(R.string.Enable));
        // Back press or an outside touch cannot cancel it, so the only way to close it is through
        // a button.
        setCancelable(false);
        return dialog;
    }
}
