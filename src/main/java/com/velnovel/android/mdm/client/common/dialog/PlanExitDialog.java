package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

import app.injection.ActivityType;

/**
 * Asks before leaving a plan's unsaved edits. Yes (the negative button, as in the app's
 * other confirmations) leaves, for the screen given if any; No stays.
 */
public class PlanExitDialog extends TwoButtonDialog
{
   public static final String ARG_SCREEN = "screen";

   public static PlanExitDialog newInstance()
   {
      return newInstance((ActivityType) null);
   }

   public static PlanExitDialog newInstance(ActivityType screen)
   {
      Bundle args = new Bundle();
      args.putSerializable(ARG_SCREEN, screen);
      return (PlanExitDialog) newInstance(DialogType.PlanExitDialog, args);
   }

   @NonNull
   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState)
   {
      Dialog rDialog = super.onCreateDialog(savedInstanceState);
      setHeading(getString(R.string.PlanConfigScreen_Exit_Title));
      setDescription(getString(R.string.LeaveWithoutSaving_Message));
      setButton1(getString(R.string.No_TitleCase));
      setButton2(getString(R.string.Yes_TitleCase));
      return rDialog;
   }
}
