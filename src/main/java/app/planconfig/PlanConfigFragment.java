/*
 * Shared base for plan setup screens. It builds the plan type and billing cycle dropdowns, the
 * date rows and a custom-duration field, and keeps them in step with planState. Subclasses call
 * setupPlanType, setupBillingCycle and setupCycleDates before bindPlanConfig, because binding
 * writes into those rows. Each setter takes a commit flag: false only updates the views from
 * stored data, while true also writes the choice into planState and recomputes dates. Menu picks
 * come back through onMenuItemClick, where the group is the row id and the item id is the
 * selection index. Row clicks open week, time or date pickers.
 */
package app.planconfig;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import app.ui.planner.SimpleTextWatcher;
import app.utils.DecimalDigitsFilter;
import app.utils.ViewUtils;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.WeekdayPickerDialogFragment;
import com.velnovel.android.mdm.client.common.view.IcomoonIconButton;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract definitions for a plan configuration fragment
 */
public abstract class PlanConfigFragment extends BaseSetPlanFragment {

    /**
     * Always -1 from the only constructor, so the daily time picker starts from the computed start
     * date; a value of 0 to 23 would instead preset that hour with the minutes cleared.
     */
    public final int fixedStartHour;

    /**
     * Keys are the selection indexes used by setPlanType, 0 for recurring and 1 for prepaid, and
     * become the popup item ids in showUnitMenu.
     */
    public final SparseArray<String> planTypeLabels = new SparseArray<>();
    /**
     * Keys 0 to 3 are monthly, weekly, daily and custom, the cycleType values handled in
     * setBillingCycle.
     */
    public final SparseArray<String> billingCycleLabels = new SparseArray<>();

    // UI element references
    public DropdownRow planTypeRow;
    public DropdownRow billingCycleRow;
    public BaseSetPlanFragment.UnitEditRow cycleDurationRow;

    /**
     * Kept in a field so the watcher can detach itself while it rewrites the text and reattach
     * afterwards.
     */
    public SimpleTextWatcher intervalWatcher;

    public PlanConfigFragment() {
        this.fixedStartHour = -1;
    }

    public final void setupPlanType(){
        planTypeRow = new DropdownRow(R.id.row_plan_type, R.string.PlansAndAlarms_PlanType);
        planTypeLabels.put(0, getString(R.string.PlanConfigScreen_Type_Title_Recurring));
        planTypeLabels.put(1, getString(R.string.PlanConfigScreen_Type_Title_PrePaid));
        // Label keys become menu item ids, so a pick arrives at onMenuItemClick and calls
        // setPlanType(itemId, true).
        showUnitMenu(this, planTypeRow.rowId, planTypeRow.dropdownButton, planTypeLabels);
    }

    public final void setupBillingCycle(){
        billingCycleRow = new DropdownRow(R.id.row_billing_cycle, R.string.PlanConfigScreen_Billing_Cycle);
        billingCycleLabels.put(0, getString(R.string.OnBoarding_Selector_Monthly));
        billingCycleLabels.put(1, getString(R.string.OnBoarding_Selector_Weekly));
        billingCycleLabels.put(2, getString(R.string.OnBoarding_Selector_Daily));
        billingCycleLabels.put(3, getString(R.string.Custom_Lowercase));
        showUnitMenu(this, billingCycleRow.rowId, billingCycleRow.dropdownButton, billingCycleLabels);
    }

    public final void setupCycleDates(){
        // Billing cycle start date row
        cycleDateRow = new DropdownRow(R.id.row_cycle_start_date, R.string.PlanConfigScreen_Plan_Start);
        // Clicks reach onClick, which opens a week picker, a time picker or a date picker
        // depending on cycleType and cycleUnit.
        cycleDateRow.dropdownButton.setOnClickListener(this);

        // Duration row
        cycleDurationRow = new BaseSetPlanFragment.UnitEditRow(R.id.row_cycle_duration, R.string.PlanConfigScreen_Cycle_Duration, R.string.PlanConfigScreen_DurationInDaysPlaceholder);
        cycleDurationRow.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ViewUtils.setEnterKeyDismiss(cycleDurationRow.editText);
        cycleDurationRow.editText.setFilters(new InputFilter[]{new DecimalDigitsFilter()});

        intervalWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = cycleDurationRow.editText.getText().toString();
                // -1 marks empty or non-numeric text, and a typed negative number ends up the same
                // way. Any value of 0 or more is accepted, with values above 180 clamped, e.g.
                // "365" stores 180.
                int intervalCount = -1;
                try {
                    intervalCount = Integer.parseInt(text);
                    // Cap the custom cycle length
                    if (intervalCount > 180) {
                        intervalCount = 180;
                    }
                } catch (NumberFormatException e) {
                    // Leave the interval count invalid
                }
                if (intervalCount >= 0) {
                    planState.planConfig.setIntervalCount(intervalCount);
                    // isDailyInterval is true only while the field holds a usable count;
                    // updateCycleDate checks it before showing the count.
                    planState.isDailyInterval = true;
                } else {
                    planState.isDailyInterval = false;
                }
                // Re-run after every change so planState takes in the new interval.
                planState.isEditAllowed();
                // For non-empty text the field is rewritten with the stored count, so a clamped
                // entry shows as 180 with the cursor at the end; if the text did not parse, the
                // earlier stored count is shown instead. The watcher is removed around setText
                // because setText would otherwise fire afterTextChanged again.
                if(!cycleDurationRow.editText.getText().toString().isEmpty()) {
                    cycleDurationRow.editText.removeTextChangedListener(intervalWatcher);
                    String value = String.valueOf(planState.planConfig.getIntervalCount());
                    cycleDurationRow.editText.setText(value);
                    cycleDurationRow.editText.setSelection(value.length());
                    cycleDurationRow.editText.addTextChangedListener(intervalWatcher);
                }
            }
        };
        cycleDurationRow.editText.addTextChangedListener(intervalWatcher);

        // Plan end date row
        startDateRow = new DropdownRow(R.id.row_cycle_end_date, R.string.PlanConfigScreen_Plan_End);
        startDateRow.dropdownButton.setOnClickListener(this);
    }

    public final void setBillingCycle(int cycleType, boolean commit) {
        // A committed pick that repeats the current cycle does nothing; uncommitted calls always
        // refresh the views, which bindPlanConfig and setPlanType rely on.
        if (this.cycleType != cycleType || !commit) {
            boolean custom;
            switch (cycleType) {
                // Daily cycles choose a time of day rather than a date, so the start row is
                // retitled.
                case 2:
                    custom = false;
                    // Change the date-time picker for planning on specific hr/min
                    cycleDateRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start_Time));
                    break;

                default:
                    // Only the custom cycle shows a field for the cycle duration
                    custom = cycleType == 3;
                    cycleDateRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start));
                    break;
            }

            // Animate the custom duration input in/out
            setVisibleAnimated(cycleDurationRow.rowView, custom, commit);

            // Store this selection
            this.cycleType = cycleType;

            // Notify the user of the change
            billingCycleRow.dropdownButton.setText(billingCycleLabels.get(cycleType));

            // With commit false the method stops after the view updates and leaves planState
            // untouched.
            if (commit) {
                // Update the plan configuration
                switch (cycleType) {
                    case 0:
                        // The fixed cycles pass -1 as the interval count; only the custom case
                        // passes a parsed count.
                        planState.setInterval(IntervalTypeEnum.Monthly, -1);
                        break;

                    case 1:
                        planState.setInterval(IntervalTypeEnum.Weekly, -1);
                        break;

                    case 2:
                        planState.setInterval(IntervalTypeEnum.Daily, -1);
                        break;

                    case 3: {
                        int intervalCount = -1;
                        try {
                            // Same parse and 180 cap as intervalWatcher: empty text gives
                            // setInterval(Daily, -1), and "200" gives setInterval(Daily, 180).
                            intervalCount = Integer.parseInt(cycleDurationRow.editText.getText().toString());
                            // Cap the custom cycle length
                            if (intervalCount > 180) {
                                intervalCount = 180;
                            }
                        } catch (NumberFormatException e) {
                            // Leave the interval count invalid
                        }
                        planState.setInterval(IntervalTypeEnum.Daily, intervalCount);
                        break;
                    }

                    default:
                        // Cycle types outside 0 to 3 return before the start date is recomputed,
                        // although the views and this.cycleType were already updated above.
                        return;
                }

                // Update the billing cycle start date
                updateCycleDate(planState.computeStartDate(custom), false);
            }
        }
    }

    /**
     * This function will bind the fragment to an existing PlanConfig.
     *
     * @param planConfig
     */
    public void bindPlanConfig(PlanConfig planConfig){
        boolean isRecurring = planConfig.getIsRecurring();

        if (isRecurring) {
            // A daily plan maps to cycle 2 only when its count is exactly 1; any other count shows
            // the custom cycle, e.g. a 10-day interval selects type 3.
            switch (planConfig.getIntervalType()) {
                case Monthly:
                    setBillingCycle(0, false);
                    break;

                case Weekly:
                    setBillingCycle(1, false);
                    break;

                case Daily:
                    if (planConfig.getIntervalCount() == 1){
                        setBillingCycle(2, false);
                    }else{
                        setBillingCycle(3, false);
                        planConfig.getIntervalCount();
                    }
                    break;

                default:
                    break;
            }
            // Called after the cycle is set, so setPlanType(0, false) re-applies that cycle
            // through setBillingCycle(cycleType, false).
            setPlanType(0, false);
        }
        else {
            // Prepaid plans reset the remembered cycle to monthly before setPlanType hides the
            // cycle rows.
            setBillingCycle(0, false);

            setPlanType(1, false);
            // Only prepaid plans show the end date row, so only they fill it in.
            updateStartDate(planState.computeEndDate(), false);
        }

        // Populate the Cycle date
        updateCycleDate(planState.computeStartDate(false), true);

        // Populate plan data limit
        boolean infiniteLimit = planConfig.getUsageLimit() == -1L;
        // -1 is the unlimited marker; the limit field is filled only when the unlimited flag set
        // here stays false.
        setUnlimited(infiniteLimit, false);
        if (!unlimited) {
            setDataLimit(planConfig.getUsageLimit());
        }

        // Populate the adjusted "used this cycle" number
        setUsedThisCycle(planState.getAdjustedUsage());

        // Refresh the cycle date
        updateCycleDate(planState.computeStartDate(false), false);
    }

    /**
     * Set the recurring state of the plan
     *
     * @param unit 0 for a recurring plan, 1 for a prepaid plan
     */
    public final void setPlanType(int unit, boolean commit) {
        // Same guard as setBillingCycle: a committed repeat of the current type does nothing.
        if (this.cycleUnit != unit || !commit) {
            switch (unit) {
                case 0:
                    setVisibleAnimated(billingCycleRow.rowView, true, commit);
                    setVisibleAnimated(startDateRow.rowView, false, commit);
                    if (commit) {
                        // The shown end date is cleared only on a user pick; binding leaves the
                        // row text alone.
                        startDateRow.dropdownButton.setText("");
                    }

                    // Set the interval to whatever was last selected
                    setBillingCycle(cycleType, commit);
                    break;

                case 1:
                    // Hide the cycle menu
                    setVisibleAnimated(billingCycleRow.rowView, false, commit);
                    setVisibleAnimated(cycleDurationRow.rowView, false, commit);

                    // Show the end date selector
                    setVisibleAnimated(startDateRow.rowView, true, commit);
                    // With commit true this calls setInterval(Monthly, -1) when the cycle changes,
                    // but the Daily interval set further down is applied last.
                    setBillingCycle(0, commit);

                    break;

                default:
                    // Units other than 0 and 1 return before cycleUnit is cached or planState is
                    // touched.
                    return;
            }

            // Cache new setting selection
            this.cycleUnit = unit;

            // if we are to update plan data source
            if (commit) {
                // Recurring plans restart at the monthly interval from a reset start date; prepaid
                // plans become daily, with a zero usage adjustment and no further adjustment date
                // updates.
                boolean recurring = unit == 0;
                planState.planConfig.setIsRecurring(recurring);
                if (recurring) {
                    planState.resetStartDateToInterval();
                    planState.setInterval(IntervalTypeEnum.Monthly, -1);
                } else {
                    planState.setInterval(IntervalTypeEnum.Daily, -1);
                    planState.planConfig.setUsageLimitAdjustment(0L);
                    planState.updateAdjustmentDate = false;
                }
                planState.isEditAllowed();
            }

            // Runs on every accepted call, committed or not, so the date row matches the new type.
            updateCycleDate(planState.computeStartDate(false), false);

            // Notify the user of the type change
            planTypeRow.dropdownButton.setText(planTypeLabels.get(unit));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the unlimited-data checkbox is handled here; limitEdited records that the user
        // changed it.
        if (buttonView.getTag() != null) {
            int tag = (int) buttonView.getTag();
            switch(tag) {
                case R.id.row_data_unlimited:
                    limitEdited = true;
                    setUnlimited(isChecked, true);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        if  (v.getTag() != null) {
            int tag = (int) v.getTag();
            switch (tag) {
                case R.id.row_cycle_start_date:
                    // Monthly and custom cycles, 0 and 3, open nothing here and fall through to
                    // super.onClick below.
                    switch (cycleType) {
                        case 1:
                            Date date = planState.computeStartDate(false);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // An existing week picker is dismissed first, so only one is shown.
                            WeekdayPickerDialogFragment weekPicker = (WeekdayPickerDialogFragment) fm.findFragmentByTag("week_picker");

                            if (weekPicker != null) {
                                weekPicker.dismiss();
                            }
                            weekPicker = new WeekdayPickerDialogFragment();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so selectedDay is
                            // 0-based, e.g. a Wednesday start gives 3.
                            weekPicker.selectedDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                            weekPicker.listener = this;
                            pendingPickerTag = "week_picker";
                            weekPicker.show(fm, "week_picker");
                            // Returns early, so super.onClick is skipped for the week picker,
                            // while the daily branch breaks and still reaches it.
                            return;

                        case 2:
                            // cycleUnit 0 is a recurring plan, which picks a time of day;
                            // otherwise a start date picker opens.
                            if (cycleUnit == 0) {
                                Calendar date1 = Calendar.getInstance();

                                if (fixedStartHour >= 0) {
                                    date1.set(Calendar.HOUR_OF_DAY, fixedStartHour);
                                    date1.clear(Calendar.MINUTE);
                                }
                                else {
                                    date1.setTime(planState.computeStartDate(false));
                                }

                                int hour = date1.get(Calendar.HOUR_OF_DAY);
                                int min = date1.get(Calendar.MINUTE);

                                boolean is24Hour = DateFormat.is24HourFormat(context);

                                // The fourth argument, 0, is the initial second.
                                TimePickerDialog time = TimePickerDialog.newInstance(this, hour, min, 0, is24Hour);

                                // Every second of the day stays selectable
                                ArrayList<Timepoint> timepoints = new ArrayList<Timepoint>();
                                // 24 × 60 × 60 = 86,400 Timepoints are built, one per second of
                                // the day.
                                for (int i = 0; i < 24; ++i) {
                                    for (int j = 0; j < 60; ++j) {
                                        for (int k = 0; k < 60; ++k) {
                                            timepoints.add(new Timepoint(i,j,k));
                                        }
                                    }
                                }

                                Timepoint[] selectableTimes = new Timepoint[timepoints.size()];
                                timepoints.toArray(selectableTimes);
                                time.setSelectableTimes(selectableTimes);
                                Arrays.sort(selectableTimes);
                                // With minutes and seconds disabled, only the hour can be picked.
                                time.enableSeconds(false);
                                time.enableMinutes(false);

                                pendingPickerTag = "start_date";
                                time.show(getActivity().getSupportFragmentManager(), "start_date");
                            }
                            else {
                                showDatePicker(planState.computeStartDate(false), null, "start_date");
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case R.id.row_cycle_end_date:
                    // Pick the plan end date, bounded by the start date
                    Date dateEnd = planState.computeEndDate();
                    // Here computeStartDate is called with true, unlike the start-row paths, which
                    // pass false.
                    Date dateStart = planState.computeStartDate(true);
                    showDatePicker(dateEnd, dateStart, "end_date");
                    return;

                default:
                    break;

            }
        }
        // Tagged views that are not fully handled above, and untagged views, go on to the base
        // class click handling.
        super.onClick(v);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The group is the row id passed to showUnitMenu and the item id is the label key, e.g.
        // the weekly entry arrives as group row_billing_cycle, item 1.
        switch (item.getGroupId()) {
            case R.id.row_plan_type:
                setPlanType(item.getItemId(), true);
                return true;

            case R.id.row_billing_cycle:
                setBillingCycle(item.getItemId(), true);
                return true;

            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public final void setUnlimitedListener(CompoundButton.OnCheckedChangeListener listener, int rowId, CheckBox checkbox) {
        // onCheckedChanged switches on this tag; the row id is boxed here and unboxed there by the
        // int cast.
        checkbox.setTag(rowId);
        checkbox.setOnCheckedChangeListener(listener);
    }

    @Override
    public final void showUnitMenu(BaseSetPlanFragment fragment, int menuGroup, IcomoonIconButton dropdownButton, SparseArray labels) {
        PopupMenu menu = new PopupMenu(context, dropdownButton, Gravity.NO_GRAVITY, android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);

        for (int i = 0; i < labels.size(); i++) {
            int id = labels.keyAt(i);
            // Each label key serves as both item id and order, so items sort by key and the id
            // maps straight back to the selection index.
            menu.getMenu().add(menuGroup, id, id, (CharSequence) labels.valueAt(i));
        }
        menu.setOnMenuItemClickListener(fragment);
        // The menu is built once and shown again on each click of the dropdown.
        dropdownButton.setOnClickListener(new PopupMenuClickListener(menu));
    }

    @Override
    public final void updateCycleDate(Date date, boolean commit) {
        super.updateCycleDate(date, commit);

        // Only populate the number-of-days if switching to "every x days"
        if (cycleType == 3) {

            // The field shows the count only when planState marks the plan daily recurring with a
            // valid interval, and is cleared otherwise. This setText fires intervalWatcher: empty
            // text sets isDailyInterval to false, and "10" stores 10 and rewrites the field.
            int intervalCount = planState.planConfig.getIntervalCount();

            String value;
            if (planState.isDailyRecurring && planState.isDailyInterval) {
                value = String.valueOf(intervalCount);
            }
            else {
                value = "";
            }

            cycleDurationRow.editText.setText(value);
        }
    }

    /**
     * Adds nothing to the base class; being final, it cannot be overridden further.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
