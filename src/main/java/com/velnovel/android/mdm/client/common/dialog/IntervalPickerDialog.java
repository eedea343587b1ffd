package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.PlanConfigurationListener;

/**
 * Lists the plan periods (the host's interval labels) with the current one checked; picking one
 * hands its index to the host.
 */
public class IntervalPickerDialog extends AppDialog
{
   private static final String ARG_INTERVAL = "interval";

   public static IntervalPickerDialog newInstance(int interval)
   {
      Bundle args = new Bundle();
      args.putInt(ARG_INTERVAL, interval);
      return (IntervalPickerDialog) newInstance(DialogType.IntervalPickerDialog, args);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      final PlanConfigurationListener host = (PlanConfigurationListener) requireActivity();
      dialog = new AlertDialog.Builder(requireContext())
            .setTitle(R.string.PlanConfigScreen_Interval)
            .setSingleChoiceItems(host.getIntervalLabels(), getArgs().getInt(ARG_INTERVAL), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface d, int which)
               {
                  host.onIntervalSelected(which);
                  d.dismiss();
               }
            })
            .setNegativeButton(R.string.Cancel, null)
            .create();
      return dialog;
   }
}
