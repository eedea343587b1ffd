package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class DeviceRemovedDialog extends TwoButtonDialog
{
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog rDialog = super.onCreateDialog(savedInstanceState);
		setHeading(getString(R.string.VelraNex_DeviceRemovedAlert_Title));
		setDescription(getString(R.string.VelraNex_DeviceRemovedAlert_Body));
		// Button 1 answers Yes and button 2 No. These use upper-case labels, unlike
		// LeaveWithoutSavingDialog's title-case ones.
		setButton1(getString(R.string.Yes_CAPS));
		setButton2(getString(R.string.No_CAPS));
		return rDialog;
	}
}
