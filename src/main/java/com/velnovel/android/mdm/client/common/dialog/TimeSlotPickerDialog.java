/*
 * Dialog for choosing a time in half-hour steps, either a slot's start time or its end time.
 * onCreateDialog reads the slot and mode from the arguments and sets the picker's range. It fills
 * displayedValues with one formatted time label per step and shows the current choice in dayText.
 * TimeSlotValueListener updates dayText as the picker moves, and SetClickListener, through
 * AnimationEndListener, later writes the choice to the callback fragment. Other classes read the
 * public view fields directly.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.plan.view.TimeSlotEditCallback;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.simonvt.numberpicker.NumberPicker;

public class TimeSlotPickerDialog extends DialogFragment
{
    public Dialog dialog;
    public NumberPicker numberPicker;
    public CustomTypeFaceButton setButton;
    public String[] displayedValues;
    public TextView dayText;
    public TimeSlotEditCallback callback;
    public IcomoonIcon toggleIcon;

    /**
     * Stores every parameter in the arguments bundle; onCreateDialog reads them back from there.
     */
    public static TimeSlotPickerDialog newInstance(ZeroRatedTimeSlot timeSlot, boolean selectDuration, String bodyText,
                                                   String setButtonText, String hourTextString)
    {
        TimeSlotPickerDialog fragment = new TimeSlotPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KeytimeSlot, timeSlot);
        bundle.putBoolean(KeySelectDuration, selectDuration);
        bundle.putString(KeyBodyText, bodyText);
        bundle.putString(KeyButtonText, setButtonText);
        bundle.putString(KeyHourText, hourTextString);
        fragment.setArguments(bundle);
        return (fragment);
    }

    private static final String KeytimeSlot = "KeytimeSlot";
    private static final String KeySelectDuration = "KeySelectDuration";
    private static final String KeyBodyText = "KeyBodyText";
    private static final String KeyButtonText = "KeyButtonText";
    private static final String KeyHourText = "KeyHourText";

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog tempDialog = super.onCreateDialog(savedInstanceState);
        dialog = tempDialog;
        tempDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_picker);
        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPicker.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey));
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(0);
        dayText = (TextView) dialog.findViewById(R.id.day_text);
        Bundle args = getArguments();
        String hourText = args.getString(KeyHourText);
        boolean selectDuration = args.getBoolean(KeySelectDuration);
        // The slot must be present in the arguments, because both modes read its times below.
        ZeroRatedTimeSlot timeSlot = (ZeroRatedTimeSlot) args.getParcelable(KeytimeSlot);

        int max;
        int value;
        int min;
        if (selectDuration)
        {
            // End mode starts one step after the start slot and spans 48 steps. For example, start
            // 9000 gives step 5, so min is 6 and max is 53.
            min = 1 + Math.round(timeSlot.getStartTime() / 1800);
            max = 47 + min;
            // Slot times are in seconds, so dividing by 1800 gives the half-hour step.
            value = Math.round(timeSlot.getEndTime() / 1800);
        }
        else
        {
            min = 0;
            max = 47;
            // Start mode covers one day, steps 0 to 47, which is 00:00 to 23:30.
            value = Math.round(timeSlot.getStartTime() / 1800);
        }
        // Both modes give max - min = 47, so there are 48 labels.
        int itemCount = max - min;
        displayedValues = new String[itemCount + 1];
        // Treats min steps as milliseconds after the epoch, formatted in UTC, so the label reads
        // as a time of day. The largest value, 1000 * 48 * 1800, fits in an int.
        Date date = new Date(1000 * min * 1800);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The label pattern follows the device's 12-hour or 24-hour setting.
        boolean using24HourFormat = android.text.format.DateFormat.is24HourFormat(getActivity());
        if (using24HourFormat)
        {
            sdf.applyPattern("HH:mm");
        }
        else
        {
            sdf.applyPattern("hh:mm a");
        }
        for (int i = 0; i <= itemCount; i++)
        {
            String time = "";
            if (selectDuration)
            {
                time += sdf.format(date);
            }
            else
            {
                time += sdf.format(date);
            }
            displayedValues[i] = time;
            // Moves forward 30 minutes for the next label, so with min 6 the labels go 03:00,
            // 03:30 and so on, ending at 02:30.
            date.setTime(date.getTime() + (1800 * 1000));
        }
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // A value outside [min, max] leaves the picker at min and dayText unset.
        if (value >= min && value <= max)
        {
            numberPicker.setValue(value);
            if (selectDuration)
            {
                // Steps past 47 fall after midnight, so, for example, value 50 is shown as 01:00
                // with the next-day suffix.
                if (value > 47)
                {
                    dayText.setText(getResources().getString(
                            R.string.ZeroRatedTime_Dialog_SetTimeBlockEndTime, displayedValues[value - min])
                                    + " " + getResources().getString( R.string.ZeroRatedTime_NextDay));
                }
                else
                {
                    // Subtracts min because displayedValues[0] is the label for step min.
                    dayText.setText(getResources().getString(R.string.ZeroRatedTime_Dialog_SetTimeBlockEndTime,
                                                             displayedValues[value - min]));
                }
            }
            else
            {
                // In start mode min is 0, so the value is also the index into the labels.
                dayText.setText(getResources().getString(R.string.ZeroRatedTime_Dialog_SetTimeBlockStartTime,
                                                         displayedValues[value]));
            }
        }
        // Stops the wheel from wrapping from the last step back to the first.
        numberPicker.setWrapSelectorWheel(false);
        // displayedValues has one entry for each value from min to max.
        numberPicker.setDisplayedValues(displayedValues);
        // Passes min so the listener can turn picker values into label indexes.
        numberPicker.setOnValueChangedListener(new TimeSlotValueListener(this, selectDuration, min));
        toggleIcon = (IcomoonIcon) dialog.findViewById(R.id.button_toggle);

        setButton = (CustomTypeFaceButton) dialog.findViewById(R.id.button_set);
        setButton.setText(getString( R.string.ZeroRatedTime_Dialog_SetTime));
        // The set button applies the choice through SetClickListener and then
        // AnimationEndListener.
        setButton.setOnClickListener(new SetClickListener(this, selectDuration, timeSlot));

        return tempDialog;
    }

}
