package com.velnovel.android.mdm.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.data.BillingPeriod;

import java.text.ParseException;

/**
 * Dialog 70: the start of a plan, a date and an hour (local). Arguments "plan_start_time" (a stored
 * UTC text, or none for today at midnight) and "now_enabled" (offers "Start now": the plan starts
 * this hour and its usage so far is cleared).
 */
public class PlanSettingsDialog extends Dialog
{
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Button nowButton;
    private final Button confirmButton;
    private boolean clearUsage = false;

    public PlanSettingsDialog(Activity activity, Bundle args)
    {
        super(activity);
        this.setTitle(R.string.gui_dialogs_start_title);
        this.datePicker = new DatePicker(activity);
        this.timePicker = new TimePicker(activity);
        this.timePicker.setIs24HourView(true);
        this.nowButton = new Button(activity);
        this.nowButton.setText(R.string.gui_dialogs_start_now);
        this.confirmButton = new Button(activity);
        this.confirmButton.setText(AppResources.StringIds.okButton);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(this.nowButton);
        buttons.addView(this.confirmButton);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(this.datePicker);
        content.addView(this.timePicker);
        content.addView(buttons);
        this.setContentView(content);

        this.nowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PlanSettingsDialog.this.show(new BillingPeriod());
                PlanSettingsDialog.this.clearUsage = true;
                PlanSettingsDialog.this.confirmButton.performClick();
            }
        });
        this.load(args);
    }

    private void show(BillingPeriod start)
    {
        this.datePicker.updateDate(start.getYear(), start.getMonth(), start.getDay());
        this.timePicker.setHour(start.getHour());
        this.timePicker.setMinute(0);
    }

    public void setOnConfirmListener(View.OnClickListener listener)
    {
        this.confirmButton.setOnClickListener(listener);
    }

    /** Shows the start of the arguments. */
    public void load(Bundle args)
    {
        this.clearUsage = false;
        BillingPeriod start = null;
        String stored = args != null ? args.getString("plan_start_time") : null;
        if (stored != null)
        {
            try
            {
                start = new BillingPeriod(true, stored, true);
                start.convertToLocal();
            }
            catch (ParseException e)
            {
                start = null;
            }
        }
        if (start == null)
        {
            start = new BillingPeriod(false, true, true);
        }
        this.show(start);
        this.nowButton.setVisibility(args != null && args.getBoolean("now_enabled", false) ? View.VISIBLE : View.GONE);
    }

    /** The chosen start, local, on the hour. */
    public BillingPeriod getPendingPlan()
    {
        BillingPeriod start = new BillingPeriod();
        start.setYear(this.datePicker.getYear());
        start.setMonth(this.datePicker.getMonth());
        start.setDay(this.datePicker.getDayOfMonth());
        start.setHour(this.timePicker.getHour());
        start.clearMinutes();
        return start;
    }

    public boolean getClearUsage()
    {
        return this.clearUsage;
    }
}
