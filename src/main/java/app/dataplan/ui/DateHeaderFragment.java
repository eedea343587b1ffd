/*
 * Shows the date header of a usage view: a label naming the period the host activity is showing,
 * and two arrows that step to the previous or next period. updateDateLabel reads the viewed period
 * from the host, which must be a UsageViewBaseActivity because every use casts it to one. It
 * formats either a single label or a start–end range, and enables each arrow only when a
 * neighbouring period can be reached. onViewCreated binds the views, makes the fragment their
 * click listener and draws the label once, and onClick asks the host to refresh to a neighbouring
 * period. While usageHost is null, both methods do nothing.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.plan.view.UsageViewHost;
import app.utils.DateFormatCache;

import java.text.Format;
import java.util.Calendar;
import java.util.Date;

public class DateHeaderFragment extends BaseSettingsFragment implements View.OnClickListener {
    /**
     * Set from outside this class; each use casts it to UsageViewBaseActivity, so the object must
     * be of that type.
     */
    public UsageViewHost usageHost;

    public View rootView;
    public TextView dateText;
    public View arrowLeft;
    public View arrowRight;

    public DateHeaderFragment() {}

    /**
     * Recomputes label and arrows from the host's state on every call; each view is null-checked,
     * so it may run before onViewCreated has bound them.
     */
    public final void updateDateLabel() {
        if (this.usageHost != null) {
            UsageViewBaseActivity activity = (UsageViewBaseActivity) this.usageHost;
            String startPeriod;
            String endDate;
            String dateString;
            String datePattern;
            Calendar calendar;
            Date periodEnd = activity.getPeriodEndDate();

            // The period end is exclusive, so one millisecond earlier is the last instant inside
            // the viewed period; the period boundaries are then computed from a moment that lies
            // inside it.
            Date lastInstant = new Date(periodEnd.getTime() - 1L);
            Date viewedPeriodEnd = activity.computePeriodEnd(lastInstant);
            Date viewedPeriodStart = activity.computePeriodStart(viewedPeriodEnd);

            // Monthly with no selected plan shows month and year, but Monthly with a plan has no
            // break and falls through to the day pattern. Hourly adds the hour, and any other type
            // uses the day pattern.
            switch (activity.getCurrentIntervalType()) {
                case Monthly: {
                    if (activity.selectedPlan == null) {
                        datePattern = "MMMMy";
                        break;
                    }
                }
                case Daily: {
                    datePattern = "MMMdy";
                    break;
                }
                case Hourly: {
                    datePattern = "MMMMdh";
                    break;
                }
                default: {
                    datePattern = "MMMdy";
                }
            }

            Format mDateFormatType = DateFormatCache.getDefaultFormat(datePattern);
            startPeriod = mDateFormatType.format(viewedPeriodStart);
            // The end is also formatted one millisecond before its exclusive value, so a day
            // ending at midnight is labelled with that day, not the next.
            endDate = mDateFormatType.format(new Date(viewedPeriodEnd.getTime() - 1L));

            // Equal strings mean the whole period maps to one label at this pattern, e.g. a single
            // day under the day pattern, so one label replaces a range.
            if (startPeriod.equals(endDate)) {
                boolean isToday;
                boolean isYesterday;
                Date now = TimeUtils.clampDateToIntervalBoundary(
                        new Date(), IntervalTypeEnum.Daily, 1, null,
                        PeriodBoundary.StartBoundary);

                // Today when the last instant of the viewed period is after the start of today;
                // otherwise yesterday is tested against the start of the previous day, found by
                // clamping one millisecond before today's start.
                isToday = lastInstant.getTime() - now.getTime() > 0L;
                if (isToday) {
                    isYesterday = false;
                } else { // check if yesterday
                    Date yesterday = TimeUtils.clampDateToIntervalBoundary(
                        new Date(now.getTime() - 1L), IntervalTypeEnum.Daily, 1, null,
                        PeriodBoundary.StartBoundary);

                    isYesterday = lastInstant.getTime() - yesterday.getTime() > 0L;
                }

                // Daily uses the Today or Yesterday string as it is, otherwise the full weekday
                // date upper-cased; Hourly prefixes the hour with Today or Yesterday when one
                // applies; every other type keeps the formatted start.
                if (activity.getCurrentIntervalType() == IntervalTypeEnum.Daily) {
                    if (isToday) {
                        dateString = activity.getString(R.string.DateTimeScale_Today);
                    } else if (isYesterday) {
                        dateString = activity.getString(R.string.DateTimeScale_Yesterday);
                    } else {
                        dateString = DateFormatCache.getDefaultFormat("EEEEdMMMy").format(viewedPeriodStart).toUpperCase();
                    }
                } else {
                    if (activity.getCurrentIntervalType() == IntervalTypeEnum.Hourly) {
                        String hour = DateFormatCache.getDefaultFormat("h").format(viewedPeriodStart);
                        if (isToday) {
                            startPeriod = String.format("%s %s", activity.getString(R.string.DateTimeScale_Today), hour);
                        } else if (isYesterday) startPeriod = String.format("%s %s", activity.getString(R.string.DateTimeScale_Yesterday), hour);
                    }
                    dateString = startPeriod.toUpperCase();
                }
            } else {
                // The year of the end is read from the last instant inside the period, and the year
                // of the start from the period start.
                calendar = Calendar.getInstance();
                calendar.setTime(new Date(viewedPeriodEnd.getTime() - 1L));

                int endYear = calendar.get(Calendar.YEAR);
                calendar.setTime(viewedPeriodStart);
                boolean sameYear = (calendar.get(Calendar.YEAR) == endYear);

                Format defaultFormat = null;
                String startDateStr = startPeriod;
                // With both ends in one year the start is reformatted without the year field, e.g.
                // pattern MMMdy becomes MMMd, so only the end shows the year.
                if (sameYear) {
                    // the year is shown only once when both ends fall in the same year
                    defaultFormat = DateFormatCache.getDefaultFormat(datePattern.replace("y", ""));
                    startDateStr = defaultFormat.format(viewedPeriodStart);
                }
                dateString = String.format("%s - %s", startDateStr, endDate).toUpperCase();
            }
            if (this.dateText != null) this.dateText.setText(dateString);

            // Going back is allowed only with no non-recurring plan and when the viewed period
            // starts after the start of recorded usage.
            boolean canGoBack = activity.getNonRecurringPlan() == null && (
                    activity.getPeriodStartDate().getTime() > activity.getUsageStartDate().getTime());

            if (this.arrowLeft != null) {
                this.arrowLeft.setEnabled(canGoBack);
                if (canGoBack) {
                    this.arrowLeft.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the arrow's space, so the label does not
                    // shift when an arrow hides.
                    this.arrowLeft.setVisibility(View.INVISIBLE);
                }
            }

            // Forward needs the host's current period to end after the viewed one, so it is off
            // while the latest period is shown.
            boolean canGoForward = activity.getNonRecurringPlan() == null && (
                    activity.getCurrentPeriodEnd().getTime() > activity.getPeriodEndDate().getTime());

            if (this.arrowRight != null) {
                this.arrowRight.setEnabled(canGoForward);
                if (canGoForward) {
                    this.arrowRight.setVisibility(View.VISIBLE);
                } else {
                    this.arrowRight.setVisibility(View.INVISIBLE);
                }
            }
        }
        return;
    }

    @Override
    public final void onClick(View v) {
        if (this.usageHost != null) {
            if (v == this.arrowRight) {
                UsageViewBaseActivity activity = (UsageViewBaseActivity) this.usageHost;
                // One millisecond past the exclusive end is a moment inside the following period,
                // which is what refreshPeriod receives.
                activity.refreshPeriod(new Date(activity.getPeriodEndDate().getTime() + 1L));
            } else if (v == this.arrowLeft) {
                UsageViewBaseActivity activity = (UsageViewBaseActivity) this.usageHost;
                // One millisecond before the start is the last instant of the previous period.
                activity.refreshPeriod(new Date(activity.getPeriodStartDate().getTime() - 1L));
            }
        }

        return;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.date_header, container, false);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateText = (TextView) rootView.findViewById(R.id.date);
        arrowLeft = rootView.findViewById(R.id.arrow_left);
        arrowRight = rootView.findViewById(R.id.arrow_right);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        // Draws the label as soon as the views are bound; nothing happens here until usageHost is
        // set.
        updateDateLabel();
    }
}
