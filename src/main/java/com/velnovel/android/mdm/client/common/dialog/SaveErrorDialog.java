/*
 * Fills a TwoButtonDialog for a failed save. It has an error heading and body, Retry on button 1
 * and the discard label on button 2.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class SaveErrorDialog extends TwoButtonDialog
{
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog rDialog = super.onCreateDialog(savedInstanceState);
		setHeading(getString(R.string.Notification_Error_Oops));
		setDescription(getString(R.string.VelraNex_Error_SaveFailed));
		setButton1(getString(R.string.Retry));
		setButton2(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
		return rDialog;
	}
}
