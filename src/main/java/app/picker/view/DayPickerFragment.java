package app.picker.view;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.hibernation.Logger;

import app.planconfig.BaseSetPlanFragment;

import app.utils.ViewUtils;

import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.wdullaer.materialdatetimepicker.Utils;
import com.wdullaer.materialdatetimepicker.date.AccessibleDateAnimator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DayPickerFragment extends DatePickerDialog implements DatePickerDialog.OnDateSetListener {


    public DateSelectionHandler handler;
    public ActivityProvider activityProvider;
    public String title;

    // Header views of the library's dialog layout, found in onCreateView.
    public TextView dayOfWeekView, monthView, dayView, yearView;
    public View monthAndDayView;
    public AccessibleDateAnimator animator;

    /**
     * The picker uses a US-locale calendar and takes its first weekday. newInstance then sets the
     * first weekday to Sunday.
     */
    public DayPickerFragment() {
        // The library's setLocale reads the picker's time zone, which is unset until initialize.
        setTimeZone(getTimeZone());
        setLocale(Locale.US);
    }

    /**
     * day is a day of month in December 2013. Calendar is lenient by default, so a value past 31
     * rolls into the next month and year.
     */
    public static DayPickerFragment newInstance(DateSelectionHandler handler, ActivityProvider activityProvider, int day) {
        final DayPickerFragment ret = new DayPickerFragment();
        ret.handler = handler;
        ret.activityProvider = activityProvider;
        // Days are picked from the fixed month December 2013
        Calendar selected = Calendar.getInstance(Locale.US);
        selected.set(Calendar.YEAR, 2013);
        selected.set(Calendar.MONTH, Calendar.DECEMBER);
        selected.set(Calendar.DAY_OF_MONTH, day);
        ret.initialize(ret, selected);
        // The header views found in onCreateView (month, day, year) are those of the first layout.
        ret.setVersion(Version.VERSION_1);
        ret.setFirstDayOfWeek(Calendar.SUNDAY);

        ret.setYearRange(2013, 2013);

        Calendar calendar = Calendar.getInstance(Locale.US);
        // set(year, month, day) keeps the current time of day; only the date fields change.
        calendar.set(2013, Calendar.DECEMBER, 1);
        ret.setMinDate(calendar);

        calendar = Calendar.getInstance(Locale.US);
        calendar.set(2013, Calendar.DECEMBER, 31);
        ret.setMaxDate(calendar);

        return ret;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        this.title = title;
    }

    /** The picked date as a US-locale calendar. */
    public final Calendar getSelectedCalendar() {
        MonthAdapter.CalendarDay day = getSelectedDay();
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.set(day.getYear(), day.getMonth(), day.getDay());
        return calendar;
    }

    @Override
    public final void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // handler must be a BaseSetPlanFragment, or the cast below throws ClassCastException.
        if (handler != null) {
            BaseSetPlanFragment planFragment = (BaseSetPlanFragment) handler;
            planFragment.pendingPickerTag = null;
            String message = "You picked the following day: " + dayOfMonth;
            Logger.d("BaseSetPlanFragment", getTag() + " - " + message);
            // This is a new default-locale calendar. After clearTime, only the year, month and
            // picked day are set, e.g. day 15 gives the 15th of December 2013.
            Calendar calendar = Calendar.getInstance();
            TimeUtils.truncateToDay(calendar);
            calendar.set(Calendar.YEAR, 2013);
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            planFragment.updateCycleDate(calendar.getTime(), true);
        }
    }

    public final void updateDisplay(boolean announce) {
        Calendar calendar = getSelectedCalendar();
        // dayOfWeekView may be null. When a title is set, it replaces the weekday name.
        if (dayOfWeekView != null) {
            if(title != null)
                dayOfWeekView.setText(title.toUpperCase(Locale.getDefault()));
            else
                dayOfWeekView.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase(Locale.getDefault()));
        }

        monthView.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

        // With a provider, the label is a ViewUtils ordinal, and the provider must be a
        // BaseSetPlanFragment for the cast to hold.
        if(activityProvider != null)
            dayView.setText(ViewUtils.getDayOrdinal(calendar.get(Calendar.DAY_OF_MONTH), ((BaseSetPlanFragment)activityProvider).getActivity()));
        else
            dayView.setText(new SimpleDateFormat("dd", getLocale()).format(calendar.getTime()));

        yearView.setText(new SimpleDateFormat("yyyy", getLocale()).format(calendar.getTime()));

        long millis = calendar.getTimeInMillis();
        animator.setDateMillis(millis);

        // The content description leaves out the year, but the spoken announcement includes it.
        String fullDateDescription = DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        monthAndDayView.setContentDescription(fullDateDescription);

        if(announce){
            fullDateDescription = DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            Utils.tryAccessibilityAnnounce(animator, fullDateDescription);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        dayOfWeekView = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_date_picker_header);
        monthAndDayView = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_date_picker_month_and_day);
        monthView = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_date_picker_month);
        dayView = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_date_picker_day);
        yearView = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_date_picker_year);
        animator = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_animator);
        // The library refreshes its own header after telling listeners of a change, so the header
        // is written again once that has run.
        registerOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                animator.post(() -> updateDisplay(true));
            }
        });

        // dayOfWeekView is visible only when the title is non-null and not empty.
        if(title != null && !title.isEmpty()) {
            if (dayOfWeekView != null)
                dayOfWeekView.setVisibility(View.VISIBLE);
        } else {
            if (dayOfWeekView != null)
                dayOfWeekView.setVisibility(View.GONE);
        }

        // Only the day label stays in use: monthView and yearView are hidden, and monthAndDayView
        // and yearView lose their click listeners.
        monthView.setVisibility(View.GONE);
        yearView.setVisibility(View.GONE);

        monthAndDayView.setOnClickListener(null);
        yearView.setOnClickListener(null);

        // These heights from the mdtp dimensions replace the ones set by super.onCreateView.
        ViewGroup.LayoutParams params = animator.getLayoutParams();
        params.height = (int) getResources().getDimension(com.velnovel.android.mdm.R.dimen.mdtp_day_picker_view_animator_height);
        animator.setLayoutParams(params);

        // This id must exist in the inflated view, or getLayoutParams throws NullPointerException.
        View weekDayView = v.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_day_picker_selected_date_layout);
        params = weekDayView.getLayoutParams();
        params.height = (int) getResources().getDimension(com.velnovel.android.mdm.R.dimen.mdtp_selected_day_height);
        weekDayView.setLayoutParams(params);

        updateDisplay(false);
        return v;
    }

    // Marks the receiver of the picked day
    public interface DateSelectionHandler {
    }

    // Marks the fragment that supplies the activity for the day label
    public interface ActivityProvider {
    }
}
