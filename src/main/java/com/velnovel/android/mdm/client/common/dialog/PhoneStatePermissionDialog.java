/*
 * Explains why the phone-state permission is needed and offers a single enable button; it cannot
 * be cancelled.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.mdm.R;

public class PhoneStatePermissionDialog extends TwoButtonDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setDescription(getString(R.string.PhoneStatePermissionDescription));
        // The enable action is placed on button2, so clicking it reports a negative result to the
        // listener.
        setButton2(resources.getString(R.string.Enable_Permission));
        setCancelable(false);
        return dialog;
    }
}
