/*
 * Fills a TwoButtonDialog with the battery-optimization prompt: the base class builds the dialog
 * first, then the heading, body and both button labels are set from string resources.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class BatteryIgnoreDialog extends TwoButtonDialog
{
    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog rDialog = super.onCreateDialog(savedInstanceState);
        setHeading(getString(R.string.BatteryOptimizations_Samsung_Dialog_Title));
        setDescription(getString(R.string.BatteryOptimizations_Samsung_Dialog_Body));
        // Button 2 gets the positive label and button 1 the negative one, the opposite of the
        // yes/no order DeviceRemovedDialog uses.
        setButton2(getString(R.string.BatteryOptimizations_Samsung_Dialog_Button_Positive));
        setButton1(getString(R.string.BatteryOptimizations_Samsung_Dialog_Button_Negative));
        return rDialog;
    }
}
