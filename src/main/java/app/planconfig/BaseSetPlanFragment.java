/*
 * Fragment base for plan-setup screens that binds the data limit, used-this-cycle, unlimited and
 * cycle date rows to a PlanStateController taken from the hosting activity. Edits go into
 * planState.planConfig: text watchers, the unit popup menus and the unlimited checkbox all lead to
 * applyDataLimit or applyUsedThisCycle, which turn the typed text into byte counts. Date, weekday
 * and time pickers answer through the listener callbacks, which format the cycle row text and set
 * the start or boundary date. The row classes look up views inside rootView, so rows can only be
 * built after onCreateView. pendingPickerTag tracks an open picker so onDetach can remove it.
 */
package app.planconfig;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.hibernation.Logger;
import app.phoenix.PlanStateController;
import app.picker.view.DayPickerFragment;
import app.ui.planner.SimpleTextWatcher;
import app.utils.DateFormatCache;
import app.utils.DecimalDigitsFilter;
import app.utils.HeightAnimation;
import app.utils.ViewUtils;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.WeekdayPickerDialogFragment;
import com.velnovel.android.mdm.client.common.view.DisableableScrollView;
import com.velnovel.android.mdm.client.common.view.IcomoonIconButton;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for fragments who set plan parameters
 */
public abstract class BaseSetPlanFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, DayPickerFragment.DateSelectionHandler, DayPickerFragment.ActivityProvider, TimePickerDialog.OnTimeSetListener, WeekdayPickerDialogFragment.OnWeekdaySetListener {

    /**
     * Maps a BinaryUnitType ordinal to its display label. initDataLimitRow fills it with GB and MB
     * only. The keys also become popup menu item ids, which onMenuItemClick turns back into units
     * through BinaryUnitType.values().
     */
    public final SparseArray<String> unitLabels = new SparseArray<>();

    /**
     * context, host and planState are set in onAttach and set back to null in onDetach, so they
     * are null whenever the fragment is not attached.
     */
    public Context context;
    public PlanSetupHost host;
    public PlanStateController planState;
    public SimpleDateFormat timeFormat;

    /**
     * Units used to parse and label the two edit rows; applyUsedThisCycle and applyDataLimit read
     * the text in these units.
     */
    public BinaryUnitType usedUnit = BinaryUnitType.Mebibyte;
    public BinaryUnitType limitUnit = BinaryUnitType.Gibibyte;

    public boolean ready = false;

    /**
     * Set in onCreateView; every BaseRow constructor searches it, so no row can be built before
     * then.
     */
    public ViewGroup rootView;
    /**
     * These rows stay null until their init methods run; setDataLimit, setLimitUnit and
     * setUnlimited require initDataLimitRow to have run, while the used-row setters check for
     * null.
     */
    public DropdownRow cycleDateRow, startDateRow;
    public EditTextRow dataLimitRow;
    public EditTextRow usedRow;
    public CheckboxRow unlimitedRow;

    public DisableableScrollView scrollView;

    public boolean unlimited;
    /**
     * When true and cycleUnit is 1, the next confirmed cycle date also clears the start row and
     * becomes the boundary date, after which the flag is cleared.
     */
    public boolean pendingStartDateReset;
    /**
     * Selection codes read by onClick and updateCycleDate. When cycleUnit is 0, cycleType picks
     * the label: 0 gives a day-of-month ordinal, 1 a weekday name, 2 a time and 3 a full date that
     * marks the cycle as daily recurring. Any other cycleUnit gives a short month-name date.
     */
    public int cycleType, cycleUnit;
    /**
     * Tag of the picker dialog that is showing and not yet answered; each picker callback clears
     * it.
     */
    public String pendingPickerTag;
    /**
     * Makes applyDataLimit write even when neither the field nor the unit button has been touched;
     * the unlimited checkbox sets it and initDataLimitRow clears it.
     */
    public boolean limitEdited = false;

    /**
     * Without animation the visibility is set right away. With animation it acts only when the
     * visibility would change, running a HeightAnimation that starts from the view's measured
     * height.
     */
    public static void setVisibleAnimated(View view, boolean visible, boolean animated) {
        final int targetVisibility = visible ? View.VISIBLE : View.GONE;
        if (!animated) {
            view.setVisibility(targetVisibility);
        } else if (view.getVisibility() != targetVisibility) {
            HeightAnimation animation;
            if (targetVisibility == View.VISIBLE) {
                // Measuring with UNSPECIFIED specs gives a hidden view its natural height, which
                // the expand animation needs as startHeight.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // 0 expands the view, 1 collapses it
                animation = new HeightAnimation(view, 0);
            } else {
                animation = new HeightAnimation(view, 1);
            }
            animation.startHeight = view.getMeasuredHeight();
            view.startAnimation(animation);
        }
    }

    /**
     * @return The plan config parameters.
     */
    public final PlanConfig getPlanConfig() {
        // Returns null after logging a warning when the arguments carry no plan config; otherwise
        // returns the parcelable stored under that key.
        Bundle args = getArguments();
        if (args == null || !args.containsKey("extra.plan.config")) {
            Logger.warn("BaseSetPlanFragment", "EXTRA_PLAN_CONFIG expected");
            return null;
        }
        return args.getParcelable("extra.plan.config");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;

        // The activity must implement PlanSetupHost or attach fails with a RuntimeException;
        // planState is read once here and kept until detach.
        if (activity instanceof PlanSetupHost) {
            host = (PlanSetupHost) activity;
            planState = host.getPlanStateController();
        } else {
            throw new RuntimeException(activity.toString() + " must implement IPlanSetup");
        }
    }

    @Override
    public void onDetach() {
        // A picker left open would call back into a detached fragment, so it is removed here.
        // commitAllowingStateLoss lets the removal go ahead even after the activity state has been
        // saved.
        if (pendingPickerTag != null && getFragmentManager().findFragmentByTag(pendingPickerTag) != null) {
            // Remove the pending picker fragment.
            FragmentManager manager = getFragmentManager();
            FragmentTransaction fragTransaction = manager.beginTransaction();
            fragTransaction.remove(getFragmentManager().findFragmentByTag(pendingPickerTag));
            fragTransaction.commitAllowingStateLoss();
            pendingPickerTag = null;
        }
        super.onDetach();
        context = null;
        host = null;
        planState = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clones the cached formatter so this fragment has its own instance, because a
        // SimpleDateFormat holds mutable state and the cached one can be shared.
        timeFormat = (SimpleDateFormat) DateFormatCache.getFormat("h:mm", Locale.getDefault()).clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout of each subclass must contain R.id.root_scroll as a DisableableScrollView, or
        // the cast fails.
        scrollView = (DisableableScrollView) view.findViewById(R.id.root_scroll);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * A null currentDate opens on today. Calendar.MONTH is 0-based, which is the form
     * DatePickerDialog.newInstance takes. The tag is stored as pendingPickerTag and becomes the
     * dialog's tag, which onDateSet reads to choose between the boundary and the cycle start.
     */
    public final void showDatePicker(final Date currentDate, final Date maxDate, final String tag) {

        Calendar cal = Calendar.getInstance();
        if (currentDate != null) {
            cal.setTime(currentDate);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Pass self as listener, rather than an activity
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);

        // A null maxDate leaves the picker without an upper limit.
        if (maxDate != null) {
            // Set max to maxDate
            Calendar max = Calendar.getInstance();
            max.setTime(maxDate);
            // The day view is refreshed if the dialog has already created it.
            datePickerDialog.setMaxDate(max);
        }

        pendingPickerTag = tag;
        datePickerDialog.show(getActivity().getSupportFragmentManager(), tag);
    }

    /**
     * Focus has to come first, because showSoftInput only opens the keyboard for the view that has
     * input focus.
     */
    public final void showKeyboard(EditText editText) {
        // Show the keyboard for set edit text
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public abstract int getLayoutResId();

    /**
     * Row dropdowns carry their row id as an Integer tag and are dispatched on it; untagged views
     * are dispatched on their view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            switch ((Integer) v.getTag()) {
                case R.id.row_cycle_start_date:
                    // With a non-zero cycleType only type 3 opens a picker, a full date picker;
                    // types 1 and 2 do nothing here. With cycleType 0, cycleUnit 1 opens a date
                    // picker, and any other unit opens a day-of-month picker seeded from
                    // computeStartDate(false).
                    if (cycleType != 0) {
                        if (cycleType == 3) {
                            showDatePicker(planState.computeStartDate(true), null, "start_date");
                        }
                    } else if (cycleUnit == 1) {
                        showDatePicker(planState.computeStartDate(true), null, "start_date");
                    } else {
                        Date startDate = planState.computeStartDate(false);
                        Calendar cal = Calendar.getInstance();
                        if (startDate != null) {
                            cal.setTime(startDate);
                        }
                        // A null start date seeds the picker with today's day of month.
                        DayPickerFragment dayPicker = DayPickerFragment.newInstance(this, this, cal.get(Calendar.DAY_OF_MONTH));
                        pendingPickerTag = "start_date";
                        dayPicker.show(getActivity().getSupportFragmentManager(), "start_date");
                    }
                    break;
                case R.id.row_cycle_end_date:
                    // The end-date picker opens on computeEndDate, with its latest selectable day
                    // capped at computeStartDate(true).
                    showDatePicker(planState.computeEndDate(), planState.computeStartDate(true), "end_date");
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.info_shared_plan:
                    host.showDialog(AppDialog.newInstance(DialogType.VelraNexPinInfoDialog));
                    break;
                case R.id.optional_info:
                    showOptionalInfo();
                    break;
            }
        }
    }

    public void showOptionalInfo() {
        host.showDialog(AppDialog.newInstance(DialogType.SetPlanOptionalInfoDialog));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only tagged buttons are handled; setUnlimitedListener puts the row id tag on the
        // unlimited checkbox.
        if (buttonView.getTag() == null) {
            return;
        }
        switch ((Integer) buttonView.getTag()) {
            case R.id.row_data_unlimited:
                // Marks the limit as edited, so that unchecking unlimited makes applyDataLimit
                // write the typed limit even if the field was never focused.
                limitEdited = true;
                setUnlimited(isChecked, true);
                break;
        }
    }

    public final boolean isInitialized() {
        return ready;
    }

    /**
     * Needs rootView inflated and context attached, because the popup menu is built with context.
     * unitLabels is filled here, so initUsedThisCycleRow must run afterwards or its unit menu is
     * empty.
     */
    public final void initDataLimitRow() {
        Logger.d("BaseSetPlanFragment", "initDataLimit");

        dataLimitRow = new EditTextRow(R.id.row_data_limit, R.string.PlanConfigScreen_Header_DataLimit);
        ViewUtils.setEnterKeyDismiss(dataLimitRow.editText);
        dataLimitRow.editText.setFilters(new InputFilter[]{
                new DecimalDigitsFilter()
        });
        // These Boolean tags replace the Integer row-id tags set by EditTextRow. applyDataLimit
        // reads them as "touched by the user" flags, and both start as false.
        dataLimitRow.editText.setTag(Boolean.FALSE);
        dataLimitRow.dropdownButton.setTag(Boolean.FALSE);

        dataLimitRow.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus sets the flag to true; nothing here sets it back to false.
                boolean isTagged = dataLimitRow.editText.getTag() == null ? false : (Boolean) dataLimitRow.editText.getTag();
                if (!isTagged && hasFocus) {
                    dataLimitRow.editText.setTag(Boolean.TRUE);
                }
            }
        });

        // Runs on every text change, including setText calls from setDataLimit; applyDataLimit
        // writes nothing until one of its flags is set.
        dataLimitRow.editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyDataLimit();
            }
        });
        dataLimitRow.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Populate unit lookup with GB and MB units
        unitLabels.put(BinaryUnitType.Gibibyte.ordinal(), getString(R.string.UnitOfMeasure_GB));
        unitLabels.put(BinaryUnitType.Mebibyte.ordinal(), getString(R.string.UnitOfMeasure_MB));

        // Items are added with this row's id as group id, which onMenuItemClick uses to tell the
        // two unit menus apart.
        showUnitMenu(this, dataLimitRow.rowId, dataLimitRow.dropdownButton, unitLabels);

        unlimitedRow = new CheckboxRow(R.id.row_data_unlimited, R.string.PlanConfigScreen_Unlimited_Data);

        setUnlimitedListener(this, R.id.row_data_unlimited, unlimitedRow.checkBox);
        // Cleared after the checkbox listener is wired, so a freshly built row starts as not
        // edited.
        limitEdited = false;

        // The keyboard opens on its own only for a plan that is not configured yet, and only when
        // planState is present.
        if (planState == null || planState.planConfig.getIsConfigured()) {
            return;
        }
        showKeyboard(dataLimitRow.editText);
    }

    public void setUnlimitedListener(CompoundButton.OnCheckedChangeListener listener, int id, CheckBox checkBox) {
        // The tag is always R.id.row_data_unlimited, the one case onCheckedChanged handles.
        checkBox.setTag(R.id.row_data_unlimited);
        checkBox.setOnCheckedChangeListener(listener);
    }

    public final void initUsedThisCycleRow() {
        usedRow = new EditTextRow(R.id.row_used_this_cycle, R.string.PlanConfigScreen_Data_Used);
        ViewUtils.setEnterKeyDismiss(usedRow.editText);

        usedRow.editText.setFilters(new InputFilter[]{
                new DecimalDigitsFilter()
        });

        usedRow.editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyUsedThisCycle();
            }
        });
        // Leaving the field empty has already reset the adjustment through applyUsedThisCycle. On
        // blur the field is refilled with planState.getAdjustedUsage(), and that setText runs the
        // watcher again with non-empty text.
        usedRow.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Ignore
                    return;
                }
                String usedString = usedRow.editText.getText().toString();
                if (TextUtils.isEmpty(usedString) && planState != null) {
                    setUsedThisCycle(planState.getAdjustedUsage());
                }
            }
        });
        usedRow.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        showUnitMenu(this, usedRow.rowId, usedRow.dropdownButton, unitLabels);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The group id is the row id and the item id is a BinaryUnitType ordinal, as added by
        // showUnitMenu. For the data limit, the dropdown tag set to TRUE makes the following
        // applyDataLimit write.
        switch (item.getGroupId()) {
            case R.id.row_data_limit:
                BinaryUnitType dataUnit = BinaryUnitType.values()[item.getItemId()];
                dataLimitRow.dropdownButton.setTag(Boolean.TRUE);
                setLimitUnit(dataUnit, true);
                return true;
            case R.id.row_used_this_cycle:
                BinaryUnitType usedUnit = BinaryUnitType.values()[item.getItemId()];
                setUsedUnit(usedUnit, true);
                return true;
        }
        return false;
    }

    /**
     * Each label becomes an item whose group is rowId and whose id and order are the SparseArray
     * key. SparseArray keys are kept in ascending order, so the menu follows ordinal order. The
     * button opens the menu through a PopupClickListener.
     */
    public void showUnitMenu(BaseSetPlanFragment planFragment, int rowId, IcomoonIconButton button, SparseArray labels) {
        // Show units menu
        PopupMenu popup = new PopupMenu(context, button, Gravity.NO_GRAVITY, android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);
        for (int i = 0; i < labels.size(); i++) {
            int key = labels.keyAt(i);
            popup.getMenu().add(rowId, key, key, (CharSequence) labels.valueAt(i));
        }
        popup.setOnMenuItemClickListener(planFragment);
        button.setOnClickListener(new PopupClickListener(popup));
    }

    public final void applyDataLimit() {
        boolean editTagged = dataLimitRow.editText.getTag() == null ? false : (Boolean) dataLimitRow.editText.getTag();
        boolean unitTagged = dataLimitRow.dropdownButton.getTag() == null ? false : (Boolean) dataLimitRow.dropdownButton.getTag();
        // Nothing is written until the user has focused the field, picked a unit or toggled
        // unlimited, so filling the field from code alone leaves planConfig unchanged.
        boolean changed = editTagged || unitTagged || limitEdited;
        String limitString = dataLimitRow.editText.getText().toString();
        BinaryUnitType unit = limitUnit;
        if (changed) {
            planState.planConfig.setUsageLimit(BinaryUnitType.stringToByteCount(limitString, unit));
            planState.isEditAllowed();
        }
    }

    /**
     * An empty field resets the adjustment to zero and caches, in planState.timer and
     * etUsedDataText, the unit and text of usageOffset alone. A non-empty field is parsed in
     * usedUnit, and the adjustment is set so that adjustment plus usageOffset equals the entered
     * amount.
     */
    public final void applyUsedThisCycle() {
        String usedString = usedRow.editText.getText().toString();
        BinaryUnitType unit = usedUnit;
        if (TextUtils.isEmpty(usedString)) {
            Logger.d("PlanStateController", "resetDataUsageLimitAdjustment");
            planState.planConfig.setUsageLimitAdjustment(0L);
            // The adjustment is now 0, so this sum is usageOffset alone.
            planState.timer = BinaryUnitType.getBestFitUnit(
                    planState.planConfig.getUsageLimitAdjustment() + planState.usageOffset);
            planState.etUsedDataText = BinaryUnitType.byteCountToString(null,
                    planState.planConfig.getUsageLimitAdjustment() + planState.usageOffset,
                    planState.timer, false);
            planState.updateAdjustmentDate = false;
            planState.isEditAllowed();
        } else {
            Logger.d("PlanStateController",
                    String.format(Locale.ENGLISH, "setDataUsageLimitAdjustment(%s, %s)", usedString, unit.name()));
            // When the unit and text match the cached pair, the adjustment is left as it is and
            // updateAdjustmentDate is set to false.
            if (unit.equals(planState.timer) && usedString.equals(planState.etUsedDataText)) {
                planState.updateAdjustmentDate = false;
            } else {
                long usedBytes = BinaryUnitType.stringToByteCount(usedString, unit);
                // Example: an entry parsed to 1,000,000 bytes with usageOffset 250,000 stores an
                // adjustment of 750,000.
                planState.planConfig.setUsageLimitAdjustment(usedBytes - planState.usageOffset);
                planState.etUsedDataText = usedString;
                planState.timer = unit;
                planState.updateAdjustmentDate = true;
            }
            planState.isEditAllowed();
        }
    }

    /**
     * Zero shows GB with an empty field. Otherwise the best-fit unit is used only when it is MB,
     * and any other fit is shown in GB. A negative limit such as -1 also leaves the field empty.
     */
    public final void setDataLimit(long limitBytes) {
        BinaryUnitType unit;
        if (limitBytes == 0) {
            unit = BinaryUnitType.Gibibyte;
        } else {
            unit = BinaryUnitType.getBestFitUnit(limitBytes);
            if (unit != BinaryUnitType.Mebibyte) {
                unit = BinaryUnitType.Gibibyte;
            }
        }

        // update is false so the unit change alone writes nothing; the setText below still fires
        // the watcher.
        setLimitUnit(unit, false);
        String amount = "";
        if (limitBytes > 0) {
            amount = BinaryUnitType.byteCountToString(null, limitBytes, unit, false);
        }
        dataLimitRow.editText.setText(amount);
    }

    /**
     * The animated path is a user toggle and writes the config. The non-animated path restores the
     * view: it syncs the checkbox and resets the unit to GB without writing. If the checkbox
     * listener is attached and the checked state changes, setChecked re-enters this method through
     * onCheckedChanged with animated set to true.
     */
    public final void setUnlimited(boolean val, boolean animated) {
        unlimited = val;
        setVisibleAnimated(dataLimitRow.rowView, !val, animated);
        if (!animated) {
            unlimitedRow.checkBox.setChecked(unlimited);
            setLimitUnit(BinaryUnitType.Gibibyte, false);
        }
        if (animated) {
            if (unlimited) {
                // -1L is the usage limit written for unlimited data.
                planState.planConfig.setUsageLimit(-1L);
                planState.isEditAllowed();
                ViewUtils.hideKeyboard(context);
            } else {
                // Unchecking rewrites the typed limit; limitEdited, set by the checkbox, makes
                // sure the write happens.
                applyDataLimit();
            }
        }
    }

    /**
     * With update true the text already in the field is parsed again in the new unit, so a "5"
     * typed as MB becomes 5 GB's worth of bytes.
     */
    public final void setLimitUnit(BinaryUnitType unit, boolean update) {
        limitUnit = unit;
        dataLimitRow.dropdownButton.setText(unitLabels.get(limitUnit.ordinal()));
        if (update) {
            applyDataLimit();
        }
    }

    /**
     * Uses the same MB-or-GB rule as setDataLimit but has no zero case. The unit is stored even
     * while usedRow is null.
     */
    public final void setUsedThisCycle(long usedBytes) {
        BinaryUnitType unit = BinaryUnitType.getBestFitUnit(usedBytes);
        if (unit != BinaryUnitType.Mebibyte) {
            unit = BinaryUnitType.Gibibyte;
        }
        setUsedUnit(unit, false);

        if (usedRow != null) {
            usedRow.editText.setText(BinaryUnitType.byteCountToString(null, usedBytes, unit, false));
        }
    }

    /**
     * With update true the existing text is parsed again in the new unit through
     * applyUsedThisCycle.
     */
    public final void setUsedUnit(BinaryUnitType unit, boolean update) {
        usedUnit = unit;
        if (usedRow != null) {
            usedRow.dropdownButton.setText(unitLabels.get(usedUnit.ordinal()));
        }
        if (update) {
            applyUsedThisCycle();
        }
    }

    @Override
    public final void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        pendingPickerTag = null;
        Calendar cal = Calendar.getInstance();
        // Truncating first leaves the time fields at midnight; cal.set then changes only the year,
        // month and day, with a 0-based month as the picker reports it.
        TimeUtils.truncateToDay(cal);
        cal.set(year, monthOfYear, dayOfMonth);
        // The end-date picker sets the plan boundary; the start-date picker sets the cycle start.
        if ("end_date".equals(view.getTag())) {
            updateStartDate(cal.getTime(), true);
        } else {
            updateCycleDate(cal.getTime(), true);
        }
    }

    @Override
    public final void onWeekdaySet(int day) {
        pendingPickerTag = null;
        // day runs from 0 (Sunday) to 6, one less than Calendar.DAY_OF_WEEK.
        Calendar cal = Calendar.getInstance();
        TimeUtils.truncateToDay(cal);
        // Example: day 2 becomes Calendar.TUESDAY (3). The date stays within the current week as
        // the calendar defines it, so it can come before today.
        cal.set(Calendar.DAY_OF_WEEK, day + 1);
        updateCycleDate(cal.getTime(), true);
    }

    @Override
    public final void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        // Only hour and minute carry meaning. The date fields are pinned to one fixed day so that
        // values from this picker differ only in time of day, and seconds are dropped.
        pendingPickerTag = null;
        Logger.d("BaseSetPlanFragment", "You picked the following time: " + hour + "h" + minute);

        Calendar cal = Calendar.getInstance();
        TimeUtils.truncateToDay(cal);
        cal.set(Calendar.YEAR, 2013);
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        updateCycleDate(cal.getTime(), true);
    }

    /**
     * With cycleUnit 1 the row shows a short month name, day and year; any other unit gives an
     * empty label. Only when confirm is true is the date passed to planState.setBoundaryDate.
     */
    public final void updateStartDate(Date date, boolean confirm) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String dateString = "";
        if (cycleUnit == 1) {
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);
            // Use short month name
            String monthName = new SimpleDateFormat("MMM").format(cal.getTime());
            dateString = String.format("%s %d, %d", monthName, day, year);
        }
        startDateRow.dropdownButton.setText(dateString);
        if (confirm) {
            planState.setBoundaryDate(date);
        }
    }

    /**
     * With confirm false only the row text changes. With confirm true the date also becomes the
     * plan start date and may reset the boundary.
     */
    public void updateCycleDate(Date date, boolean confirm) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String dateString = "";
        if (cycleUnit == 0) {
            boolean recurring = false;
            // Determine day of cycle from type
            String formatString = "", intervalString = "";
            // For type 0 the resource string is a format filled with the day ordinal. For the
            // other types the formatted date is itself the format string and intervalString stays
            // empty.
            switch (cycleType) {
                case 0:
                    formatString = getString(R.string.PlanConfigScreen_Cycle_Renewal_Month);
                    // Get day of cycle as ordinal
                    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                    intervalString = String.valueOf(ViewUtils.getDayOrdinal(dayOfMonth, getActivity()));
                    break;
                case 1: {
                    Date weekday = cal.getTime();
                    SimpleDateFormat formatter = DateFormatCache.getFormat("EEEE", Locale.getDefault());
                    formatString = formatter.format(weekday);
                    break;
                }
                case 3: {
                    Date dailyTime = cal.getTime();
                    SimpleDateFormat formatter = DateFormatCache.getFormat("MMM d, yyyy", Locale.getDefault());
                    formatString = formatter.format(dailyTime);
                    recurring = true;
                    break;
                }
                case 2:
                    formatString = timeFormat.format(cal.getTime());
                    break;
            }

            // Set flag in plan state
            planState.isDailyRecurring = recurring;
            if (!recurring) {
                planState.planConfig.setIntervalCount(1);
                planState.isDailyInterval = false;
            }
            planState.isEditAllowed();

            // Example: a monthly cycle on day 5 fills the renewal-month string with the ordinal
            // that getDayOrdinal returns for 5.
            dateString = String.format(formatString, intervalString);
        } else {
            // Otherwise, use a short month name date
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);
            // Use short month name
            String monthName = new SimpleDateFormat("MMM").format(cal.getTime());
            dateString = String.format("%s %d, %d", monthName, day, year);
        }
        cycleDateRow.dropdownButton.setText(dateString);

        if (confirm) {
            planState.setStartDate(date);
            // If the reset start date flag is set, also reset plan boundary
            if (cycleUnit == 1 && pendingStartDateReset) {
                startDateRow.dropdownButton.setText("");
                planState.setBoundaryDate(date);
                pendingStartDateReset = false;
            }
        }
    }

    /**
     * The contract the activity must meet for onAttach to succeed: it shows dialogs and supplies
     * the shared plan state.
     */
    public interface PlanSetupHost {

        void showDialog(AppDialog dialog);

        PlanStateController getPlanStateController();
    }


    /**
     * Finds the row by id inside rootView, then its R.id.title child, and sets the title. The
     * layout must contain both, or the constructor fails.
     */
    public class BaseRow {

        public final int rowId;
        public final ViewGroup rowView;
        public final TextView titleView;

        public BaseRow(int rowId, int titleResId) {
            this.rowId = rowId;
            rowView = (ViewGroup) rootView.findViewById(rowId);
            titleView = (TextView) rowView.findViewById(R.id.title);
            titleView.setText(titleResId);
        }
    }

    /**
     * Both views are tagged with the Integer row id so the tag-based switches can match them;
     * initDataLimitRow later swaps these tags for Booleans on the data limit row.
     */
    public final class EditTextRow extends BaseRow {

        public final EditText editText;
        public final IcomoonIconButton dropdownButton;

        public EditTextRow(int rowId, int titleResId) {
            super(rowId, titleResId);
            editText = (EditText) rowView.findViewById(R.id.edit_text);
            dropdownButton = (IcomoonIconButton) rowView.findViewById(R.id.dropdown);
            editText.setTag(rowId);
            dropdownButton.setTag(rowId);
        }
    }

    /**
     * The dropdown's Integer tag is what onClick switches on for the start and end date rows.
     */
    public final class DropdownRow extends BaseRow {

        public final IcomoonIconButton dropdownButton;

        public DropdownRow(int rowId, int titleResId) {
            super(rowId, titleResId);
            dropdownButton = (IcomoonIconButton) rowView.findViewById(R.id.dropdown);
            dropdownButton.setTag(rowId);
        }
    }

    /**
     * The checkbox gets no tag here; setUnlimitedListener adds the one onCheckedChanged needs.
     */
    public final class CheckboxRow extends BaseRow {

        public final CheckBox checkBox;

        public CheckboxRow(int rowId, int titleResId) {
            super(rowId, titleResId);
            checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
        }
    }

    /**
     * A unitResId of zero or less leaves the unit label with its layout text.
     */
    public final class UnitEditRow extends BaseRow {
        public final EditText editText;

        public UnitEditRow(int rowId, int titleResId, int unitResId) {
            super(rowId, titleResId);
            editText = (EditText) rowView.findViewById(R.id.edit_text);
            TextView unitView = (TextView) rowView.findViewById(R.id.unit);
            editText.setTag(rowId);
            if (unitResId > 0) {
                unitView.setText(unitResId);
            }
        }
    }
}
