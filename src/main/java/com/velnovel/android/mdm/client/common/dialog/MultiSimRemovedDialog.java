/*
 * Fills a TwoButtonDialog for the multi-SIM-removed notice. The heading and description come from
 * string resources, button 1 carries the create label and button 2 carries Cancel.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class MultiSimRemovedDialog extends TwoButtonDialog {

    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog rDialog = super.onCreateDialog(savedInstanceState);
        setHeading(getString(R.string.Notficiation_MultiSim_Removed_Description));
        setDescription(getString(R.string.Dialog_MultiSim_Removed_Description));
        setButton1(getString(R.string.Dialog_MultiSim_Removed_Create));
        setButton2(getString(R.string.Cancel));
        return rDialog;
    }
}
