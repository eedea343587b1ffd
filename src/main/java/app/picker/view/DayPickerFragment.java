package app.picker.view;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseActivity;

import app.hibernation.Logger;

import app.planconfig.BaseSetPlanFragment;

import app.utils.ViewUtils;

import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DayPickerView;
import com.wdullaer.materialdatetimepicker.date.SingleDayPickerView;

import java.util.Calendar;
import java.util.Locale;

public class DayPickerFragment extends DatePickerDialog {


    public DateSelectionHandler handler;
    public ActivityProvider activityProvider;

    /**
     * D uses a US-locale calendar, and N takes its first weekday. newInstance then sets D's first
     * weekday to Sunday.
     */
    public DayPickerFragment() {
        D = Calendar.getInstance(Locale.US);
        N = D.getFirstDayOfWeek();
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
        ret.D.setFirstDayOfWeek(Calendar.SUNDAY);
        ret.D.set(Calendar.YEAR, 2013);
        ret.D.set(Calendar.MONTH, Calendar.DECEMBER);
        ret.D.set(Calendar.DAY_OF_MONTH, day);

        ret.O = 2013;
        ret.P = 2013;

        // K.e() is called after each change only when K is non-null, so a new instance works
        // without it.
        if (ret.K != null)
            ret.K.e();

        Calendar calendar = Calendar.getInstance(Locale.US);
        // set(year, month, day) keeps the current time of day; only the date fields change.
        calendar.set(2013, Calendar.DECEMBER, 1);
        ret.R = calendar;
        if (ret.K != null)
            ret.K.e();

        calendar = Calendar.getInstance(Locale.US);
        calendar.set(2013, Calendar.DECEMBER, 31);
        ret.S = calendar;
        if (ret.K != null)
            ret.K.e();

        return ret;
    }

    @Override
    public final DayPickerView x(FragmentActivity activity) {
        return new SingleDayPickerView(activity, this);
    }

    @Override
    public final void D() {
        // handler must be a BaseSetPlanFragment, or the cast below throws ClassCastException.
        if (handler != null) {
            int dayOfMonth = D.get(Calendar.DAY_OF_MONTH);
            BaseSetPlanFragment planFragment = (BaseSetPlanFragment) handler;
            planFragment.dayPicker = null;
            String message = "You picked the following day: " + dayOfMonth;
            Logger.d("BaseSetPlanFragment", getTag() + " - " + message);
            // This is a new default-locale calendar, not D. After clearTime, only the year, month
            // and picked day are set, e.g. day 15 gives the 15th of December 2013.
            Calendar calendar = Calendar.getInstance();
            TimeUtils.clearTime(calendar);
            calendar.set(Calendar.YEAR, 2013);
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            planFragment.applySelectedDate(calendar.getTime(), true);
        }
    }

    @Override
    public final void updateDisplay(boolean announce) {
        // F may be null. When Q is set, it replaces the weekday name.
        if (F != null) {
            if(Q != null)
                F.setText(Q.toUpperCase(Locale.getDefault()));
            else
                F.setText(D.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase(Locale.getDefault()));
        }

        H.setText(D.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

        // With a provider, the label is a ViewUtils ordinal, and the provider must be a
        // BaseSetPlanFragment for the cast to hold.
        if(activityProvider != null)
            I.setText(ViewUtils.getDayOrdinal(D.get(Calendar.DAY_OF_MONTH), ((BaseSetPlanFragment)activityProvider).getActivity()));
        else
            I.setText(n0.format(D.getTime()));

        J.setText(m0.format(D.getTime()));

        long millis = D.getTimeInMillis();
        E.setDateMillis(millis);

        // The content description leaves out the year, but the spoken announcement includes it.
        String fullDateDescription = DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        G.setContentDescription(fullDateDescription);

        if(announce){
            fullDateDescription = DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            BaseActivity.requestDirectAnnouncement(E, fullDateDescription);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // F is visible only when Q is non-null and not empty.
        if(Q != null && !Q.isEmpty()) {
            if (F != null)
                F.setVisibility(View.VISIBLE);
        } else {
            if (F != null)
                F.setVisibility(View.GONE);
        }

        // Only the day label stays in use: H, which shows the month, and J are hidden, and G and J
        // lose their click listeners.
        H.setVisibility(View.GONE);
        J.setVisibility(View.GONE);

        G.setOnClickListener(null);
        J.setOnClickListener(null);

        // These heights from the mdtp dimensions replace the ones set by super.onCreateView.
        ViewGroup.LayoutParams params = E.getLayoutParams();
        params.height = (int) getResources().getDimension(com.velnovel.android.mdm.R.dimen.mdtp_day_picker_view_animator_height);
        E.setLayoutParams(params);

        // This id must exist in the inflated view, or getLayoutParams throws NullPointerException.
        View weekDayView = v.findViewById(com.velnovel.android.mdm.R.id.day_picker_selected_date_layout);
        params = weekDayView.getLayoutParams();
        params.height = (int) getResources().getDimension(com.velnovel.android.mdm.R.dimen.mdtp_selected_day_height);
        weekDayView.setLayoutParams(params);

        return v;
    }

    // Marks the receiver of the picked day
    public interface DateSelectionHandler {
    }

    // Marks the fragment that supplies the activity for the day label
    public interface ActivityProvider {
    }
}
