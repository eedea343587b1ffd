package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Lets the user pick a day of the week. Days are numbered 0 (Sunday) to 6 (Saturday); the pick is
 * passed to the listener and the dialog closes.
 */
public class WeekdayPickerDialogFragment extends DialogFragment {

    public int selectedDay;
    public OnWeekdaySetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getWeekdays() is indexed by Calendar.DAY_OF_WEEK, so entry 0 is empty.
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        String[] days = Arrays.copyOfRange(weekdays, 1, 8);
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(days, selectedDay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedDay = which;
                        if (listener != null) {
                            listener.onWeekdaySet(which);
                        }
                        dismiss();
                    }
                })
                .create();
    }

    public interface OnWeekdaySetListener {
        void onWeekdaySet(int day);
    }
}
