/*
 * Keeps the dialog's dayText in step with the picker. On each change it finds the label for the
 * new value in displayedValues and writes it with either the start-time wording or the end-time
 * wording. In end mode, values past 47 get a next-day suffix.
 */
package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

import net.simonvt.numberpicker.NumberPicker;

public final class TimeSlotValueListener implements NumberPicker.OnValueChangeListener
{
    public final TimeSlotPickerDialog timeSlotDialog;
    public final boolean selectDuration;
    /**
     * The picker's minimum value; picker value minus this gives the label index.
     */
    public final int startOffset;

    public TimeSlotValueListener(TimeSlotPickerDialog picker, boolean selectDuration, int minimum) {
        this.timeSlotDialog = picker;
        this.selectDuration = selectDuration;
        this.startOffset = minimum;
    }
    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newValue)
    {
        // Scans every index, but only the one matching the new value writes; a value with no
        // matching index writes nothing.
        for (int i = 0; i < timeSlotDialog.displayedValues.length; i++)
        {
            if (selectDuration)
            {
                // In end mode, with offset 6, value 10 matches index 4.
                if (newValue - startOffset == i)
                {
                    // Values past 47 lie after midnight, so the next-day text is appended.
                    if (newValue > 47)
                    {
                        timeSlotDialog.dayText.setText(timeSlotDialog.getResources().getString(
                                R.string.ZeroRatedTime_Dialog_SetTimeBlockEndTime, timeSlotDialog.displayedValues[i])
                                + " "
                                + timeSlotDialog.getResources().getString(
                                        R.string.ZeroRatedTime_NextDay));
                    }
                    else
                    {
                        timeSlotDialog.dayText.setText(timeSlotDialog.getResources().getString(
                                R.string.ZeroRatedTime_Dialog_SetTimeBlockEndTime, timeSlotDialog.displayedValues[i]));
                    }
                }
            }
            else
            {
                // In start mode the minimum is 0, so the value itself is the index.
                if (newValue == i)
                {
                    timeSlotDialog.dayText.setText(timeSlotDialog.getResources().getString(
                            R.string.ZeroRatedTime_Dialog_SetTimeBlockStartTime, timeSlotDialog.displayedValues[i]));
                }
            }
        }
    }

}
