package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class LeaveWithoutSavingDialog extends TwoButtonDialog
{
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog rDialog = super.onCreateDialog(savedInstanceState);
		setHeading(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
		setDescription(getString(R.string.LeaveWithoutSaving_Message));
		// Button 1 is Yes and button 2 is No. The heading reuses the Discard button label as its
		// title.
		setButton1(getString(R.string.Yes_TitleCase));
		setButton2(getString(R.string.No_TitleCase));
		return rDialog;
	}
}
