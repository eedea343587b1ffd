/*
 * Shows a number picker whose labels come from the host's EntryLoader and returns the chosen index
 * to it. onAttach takes the host context as the listener, and onCreateDialog reads a start date
 * from saved state or arguments and preselects the picker from that date's hour. Set reports the
 * index, clears the entries and dismisses. Cancel only dismisses. If the host is not an
 * EntryLoader, the dialog is returned with no layout or buttons.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import app.hibernation.Logger;
import app.plan.view.EntryLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Dialog with a picker to choose an hour
 */
public class HourPickerDialog extends AppDialog {
  public static final int DEFAULT_VALUE = 0;
  
  public Date startDate;
  /**
   * Null when the attached context does not implement EntryLoader, and then onCreateDialog skips
   * all picker setup.
   */
  public EntryLoader listener;
  
  @Override
  public final void onAttach(final Context context) {
    super.onAttach(context);
    try {
      // A failed cast is only logged and not rethrown, so the dialog can still be created without
      // a listener.
      listener = (EntryLoader) context;
    } catch (final ClassCastException e) {
      Logger.warn("DatePickerDialogFragment", "Underlying class must implement IDatePickerDialogFragment interface");
    }
  }
  
  @NonNull
  @Override
  public final Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    
    // fall back to the arguments when there is no saved state
    Bundle argsToUse = savedInstanceState != null ? savedInstanceState : getArguments();
    if (argsToUse != null) {
      // Bundle.getLong returns 0 when "StartDate" is missing, so a bundle without that key gives
      // the epoch instant.
      startDate = new Date(argsToUse.getLong("StartDate"));
    }
    
    if (listener != null) {
      final List<String> values = listener.getEntries();
      // The title feature has to be requested before setContentView inflates the layout.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_hour_picker);
      // choose number picker
      final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
      // disabled edit clicking
      picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
      picker.setMinValue(0);
      // Picker values are list indexes, so 24 entries give the range 0 to 23.
      picker.setMaxValue(values.size() - 1);
      // show the entries as the picker values
      picker.setDisplayedValues(values.toArray(new String[0]));
      final Calendar cal = Calendar.getInstance();
      cal.setTime(startDate);
      // The value is the start hour minus one. For example, a start at 14:00 gives HOUR_OF_DAY 14
      // and selects index 13, the fourteenth entry.
      picker.setValue((cal.get(Calendar.HOUR_OF_DAY)) - 1);
      
      // button set value
      final CustomTypeFaceButton set = (CustomTypeFaceButton) dialog.findViewById(R.id.button_set);
      // button cancel dialog
      final CustomTypeFaceButton cancel = (CustomTypeFaceButton) dialog.findViewById(R.id.button_dismiss);
      
      // The order is report the index, then clear the listener's entries, then close the dialog.
      set.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          EntryLoader entryLoader = listener;
          entryLoader.onEntrySelected(picker.getValue());
          entryLoader.clearEntries();
          dialog.dismiss();
        }
      });
      
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view1) {
          dialog.dismiss();
        }
      });
    }
    return dialog;
  }
}
