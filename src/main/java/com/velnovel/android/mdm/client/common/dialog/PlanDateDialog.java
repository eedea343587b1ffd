package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.PlanConfigurationListener;

import java.util.Date;

/**
 * Shows the day the plan starts, or with isPrompt asks for it; Change opens the date picker on it.
 */
public class PlanDateDialog extends AppDialog
{
   private static final String ARG_DATE = "date";
   private static final String ARG_PROMPT = "prompt";

   public static PlanDateDialog newInstance(Date planDate, boolean isPrompt)
   {
      Bundle args = new Bundle();
      args.putLong(ARG_DATE, planDate.getTime());
      args.putBoolean(ARG_PROMPT, isPrompt);
      return (PlanDateDialog) newInstance(DialogType.PlanDateDialog, args);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      final PlanConfigurationListener host = (PlanConfigurationListener) requireActivity();
      final Date planDate = new Date(getArgs().getLong(ARG_DATE));
      String message = getArgs().getBoolean(ARG_PROMPT)
            ? getString(R.string.PlanConfigScreen_PlanDate_Prompt)
            : getString(R.string.PlanConfigScreen_PlanDate_Message, DateFormat.getDateFormat(requireContext()).format(planDate));
      dialog = new AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.PlanConfigScreen_Change, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface d, int which)
               {
                  host.onDateSet(planDate);
               }
            })
            .setNegativeButton(R.string.OK, null)
            .create();
      return dialog;
   }
}
