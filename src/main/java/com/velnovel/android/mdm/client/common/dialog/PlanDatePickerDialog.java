package com.velnovel.android.mdm.client.common.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.client.common.interfaces.PlanConfigurationListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the day the plan starts, opening on the given date; the picked day goes to the host.
 */
public class PlanDatePickerDialog extends AppDialog
{
   private static final String ARG_DATE = "date";

   public static PlanDatePickerDialog newInstance(Date date)
   {
      Bundle args = new Bundle();
      args.putLong(ARG_DATE, date.getTime());
      return (PlanDatePickerDialog) newInstance(DialogType.PlanDatePickerDialog, args);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      final PlanConfigurationListener host = (PlanConfigurationListener) requireActivity();
      Calendar date = Calendar.getInstance();
      date.setTimeInMillis(getArgs().getLong(ARG_DATE));
      dialog = new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener()
      {
         @Override
         public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
         {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, dayOfMonth);
            host.onDateSelected(picked);
         }
      }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
      return dialog;
   }
}
