package com.velnovel.android.mdm.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.R;

/**
 * Dialog 71: a plan's recurring interval, as a count and a unit (hours, days, weeks, or monthly).
 * Arguments "interval_type" (1 hourly, 2 daily, 3 weekly, 4 monthly) and "interval_hours".
 * getIntervalType() is the type, getIntervalHours() the interval in hours (-1 for monthly).
 */
public class NumberPickerDialog extends Dialog
{
    private static final int MONTHLY = 4;
    private static final int[] UNIT_HOURS = { 1, 24, 168 };

    private final NumberPicker countPicker;
    private final NumberPicker unitPicker;
    private final Button confirmButton;

    public NumberPickerDialog(Activity activity, Bundle args)
    {
        super(activity);
        this.setTitle(R.string.gui_dialogs_interval_title);
        this.countPicker = new NumberPicker(activity);
        this.countPicker.setMinValue(1);
        this.countPicker.setMaxValue(99);
        this.unitPicker = new NumberPicker(activity);
        this.unitPicker.setMinValue(1);
        this.unitPicker.setMaxValue(MONTHLY);
        this.unitPicker.setDisplayedValues(new String[] { activity.getString(AppResources.StringIds.hours),
                activity.getString(AppResources.StringIds.days), activity.getString(AppResources.StringIds.weeks),
                activity.getString(AppResources.StringIds.monthly) });
        this.confirmButton = new Button(activity);
        this.confirmButton.setText(AppResources.StringIds.okButton);

        LinearLayout pickers = new LinearLayout(activity);
        pickers.addView(this.countPicker);
        pickers.addView(this.unitPicker);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pickers);
        content.addView(this.confirmButton);
        this.setContentView(content);
        this.load(args);
    }

    public void setOnConfirmListener(View.OnClickListener listener)
    {
        this.confirmButton.setOnClickListener(listener);
    }

    /** Shows the interval of the arguments (monthly when none is set). */
    public void load(Bundle args)
    {
        int type = args != null ? args.getInt("interval_type", MONTHLY) : MONTHLY;
        int hours = args != null ? args.getInt("interval_hours", -1) : -1;
        if (type < 1 || type > MONTHLY)
        {
            type = MONTHLY;
        }
        this.unitPicker.setValue(type);
        this.countPicker.setValue(type == MONTHLY || hours <= 0 ? 1 : Math.max(1, hours / UNIT_HOURS[type - 1]));
    }

    public int getIntervalType()
    {
        return this.unitPicker.getValue();
    }

    public int getIntervalHours()
    {
        int type = this.unitPicker.getValue();
        return type == MONTHLY ? -1 : this.countPicker.getValue() * UNIT_HOURS[type - 1];
    }
}
