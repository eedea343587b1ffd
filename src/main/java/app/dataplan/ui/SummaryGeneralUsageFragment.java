/*
 * Fills a data plan's usage summary card: amount used, amount left or over the limit, a progress
 * bar, a bubble with the time left in the period, and a note about days with missing data.
 * computeForecast derives time and byte figures from summarySeries and the usage limit.
 * updateContent turns them and the status code into text, visibility and colours, and
 * layoutDaysLeft places the bubble and its triangle over the bar once barWidth is known.
 * inflateUsageLayout rebuilds the usage block and rebinds its fields, so text must be set after
 * the last rebuild in a pass; setupViews must run first to bind the fixed views.
 */
package app.dataplan.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.MissingData;
import com.velnovel.android.mdm.client.common.view.CustomTypefaceSpan;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.client.common.view.TriangleIndicatorView;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import app.hibernation.Logger;
import font.FontFamily;
import font.FontLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class SummaryGeneralUsageFragment extends BaseSummaryFragment {
    /**
     * Milliseconds left in the period after computeForecast; updateContent overwrites it with a
     * rounded count of minutes, hours or days.
     */
    public long remainingMillis;
    /**
     * Usage limit minus usage in bytes, negative once over the limit; updateContent flips the sign
     * for status 3.
     */
    public long remainingBytes;
    /**
     * Share of the limit shown on the bar; once usage passes the limit the ratio is inverted, so
     * it stays at most 1.
     */
    public float usageFraction;
    /**
     * Share of the period still to run; layoutDaysLeft uses its complement to place the bubble.
     */
    public float periodFraction;

    public LinearLayout unlimitedContainer;
    public IcomoonIcon unlimitedIcon;
    public boolean unlimited;
    public MissingData missingData;

    public ViewGroup daysLeftContainer;
    public FrameLayout cycleUsageContainer;
    public LinearLayout summaryProgressContainer;

    public TextView currentUsage;
    public TextView currentUsageUnits;
    public TextView cycleUsageDescription;

    public TextView remainingUsage;
    public TextView remainingUsageUnits;
    /**
     * Colour the remaining-usage text had when it was last bound; taken again on each plan-layout
     * rebuild.
     */
    public int remainingUsageTextColor;
    public TextView remainingUsageDescription;

    public TextView missingDaysText;

    public FrameLayout progressBarContainer;
    public TextView daysLeft;
    public TextView daysLeftSpecialCase;
    public TriangleIndicatorView daysLeftIndicator;

    public ProgressBar amountProgressBar;
    public ProgressBar overageProgressBar;

    /**
     * Bar width in pixels; layoutDaysLeft does nothing while it is zero.
     */
    public int barWidth;
    public int indicatorWidth;
    /**
     * Always -1, so it never equals the positive day count tested against it and the missing-data
     * text is rebuilt on every update.
     */
    public final int lastMissingDays = -1;

    public View.OnClickListener missingDataClickListener;

    public View dateBubbleSpacer;

    /**
     * The description is set after inflateUsageLayout because that call replaces
     * cycleUsageDescription with a new view.
     */
    public void showMonthlyUsageOnly() {
        this.inflateUsageLayout(false);
        this.daysLeftContainer.setVisibility(View.GONE);
        this.summaryProgressContainer.setVisibility(View.GONE);
        this.cycleUsageDescription.setText(this.resources.getString(R.string.Summary_Usage_UsedThisMonth_Lowercase));
        return;
    }

    @Override
    public final void computeForecast() {
        super.computeForecast();
        if (this.summarySeries != null) {
            this.remainingMillis = this.summarySeries.getRemainingPeriodDuration();
            // Full length of the period containing the series start, from its start boundary to
            // its end boundary.
            long periodLength =
                    this.summarySeries.getBasePlanConfig().clampToPeriodBoundary(
                            this.summarySeries.startDate, PeriodBoundary.EndBoundary).getTime() -
                    this.summarySeries.getBasePlanConfig().clampToPeriodBoundary(
                            this.summarySeries.startDate, PeriodBoundary.StartBoundary).getTime();

            // E.g. 10 days left of a 30-day period gives 0.333.
            this.periodFraction = (float)this.remainingMillis / (float)periodLength;
            this.remainingBytes = this.usageLimit - this.dataCycleUsage;
            // Unlimited only when the limit is the -1 marker and the plan is configured.
            this.unlimited = (this.usageLimit == -1) && this.planConfig.getIsConfigured();
            // Past the limit the ratio is inverted: 150 used of 100 gives 1.5, stored as 0.667.
            if ((float)this.summarySeries.getAdjustedTotal() / (float)this.usageLimit <= 1F) {
                this.usageFraction = (float)this.summarySeries.getAdjustedTotal() / (float)this.usageLimit;
            } else {
                this.usageFraction = 1F / ((float)this.summarySeries.getAdjustedTotal() / (float)this.usageLimit);
            }
        }
        return;
    }

    @Override
    public void setupViews(View rootView) {
        this.summaryProgressContainer = rootView.findViewById(R.id.summary_progress_container);
        this.daysLeftIndicator = rootView.findViewById(R.id.days_left_indicator);
        this.daysLeftIndicator.setVisibility(View.INVISIBLE);
        this.dateBubbleSpacer = rootView.findViewById(R.id.date_bubble_spacer);
        this.cycleUsageContainer = rootView.findViewById(R.id.cycle_usage_container);
        // Builds the plan layout first so the usage fields exist; the remaining-usage fields are
        // then looked up again from the whole root view.
        this.inflateUsageLayout(true);

        this.daysLeft = rootView.findViewById(R.id.days_left);
        this.daysLeftSpecialCase = rootView.findViewById(R.id.days_left_special_case);
        this.remainingUsage = rootView.findViewById(R.id.remainingUsage);
        this.remainingUsageTextColor = this.remainingUsage.getCurrentTextColor();
        this.remainingUsageUnits = rootView.findViewById(R.id.remainingUsageUnits);
        this.remainingUsageDescription = rootView.findViewById(R.id.remainingUsageDescription);

        this.unlimitedContainer = rootView.findViewById(R.id.unlimitedContainer);
        this.unlimitedIcon = rootView.findViewById(R.id.unlimitedIcon);

        this.amountProgressBar = rootView.findViewById(R.id.progress_bar_amount);
        this.overageProgressBar = rootView.findViewById(R.id.progress_bar_amount_overage);

        this.progressBarContainer = rootView.findViewById(R.id.progress_bar);
        this.daysLeftContainer = rootView.findViewById(R.id.days_left_container);
        this.summaryProgressContainer.setVisibility(View.GONE);
        this.daysLeftContainer.setVisibility(View.GONE);
        this.summaryProgressContainer.setVisibility(View.INVISIBLE);
        this.daysLeftContainer.setVisibility(View.INVISIBLE);

        // Opens the plan mode of the summarised series in the host when clicked.
        this.missingDataClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                summaryHost.selectPlanMode(summarySeries.getPlanModeType());
                return;
            }
        };

        return;
    }

    @Override
    public void updateContent() {
        String remainingDuration;
        // Defaults to a day count; the thresholds below swap in a minute or hour string and
        // divisor.
        int DURATION_REMAINING_STRING_RES_ID = R.string.Summary_Plan_NDaysLeft_Lowercase;
        long divisor = TimeUnit.DAYS.toMillis(1L);

        this.showByteCount(this.dataCycleUsage, this.currentUsage, this.currentUsageUnits);

        // Up to one minute uses a fixed string with no number; up to 90 minutes counts minutes, up
        // to one day counts hours, and anything longer counts days.
        if (this.remainingMillis <= TimeUnit.MINUTES.toMillis(1L)) {
            DURATION_REMAINING_STRING_RES_ID = R.string.Summary_Plan_1MinuteLeft;
        } else {
            if (this.remainingMillis <= TimeUnit.MINUTES.toMillis(1L) * 90L) {
                DURATION_REMAINING_STRING_RES_ID = R.string.Summary_Plan_NMinutesLeft;
                divisor = TimeUnit.MINUTES.toMillis(1L);
            } else if (this.remainingMillis <= TimeUnit.DAYS.toMillis(1L)) {
                DURATION_REMAINING_STRING_RES_ID = R.string.Summary_Plan_NHoursLeft;
                divisor = TimeUnit.HOURS.toMillis(1L);
            }

            // round up to whole units
            this.remainingMillis += divisor - 1L;
            this.remainingMillis = this.remainingMillis / divisor;
        }

        if (DURATION_REMAINING_STRING_RES_ID != R.string.Summary_Plan_1MinuteLeft) {
            remainingDuration = String.format(this.resources.getString(DURATION_REMAINING_STRING_RES_ID), this.remainingMillis);
        } else {
            remainingDuration = this.resources.getString(R.string.Summary_Plan_1MinuteLeft);
        }

        // Only when the text changes are the bubble and triangle hidden, the spacer collapsed and
        // a LayoutMeasureListener registered on the progress container; layoutDaysLeft shows them
        // again.
        if (!this.daysLeft.getText().toString().equals(remainingDuration)) {
            if (this.summaryProgressContainer != null) {
                this.summaryProgressContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutMeasureListener(this));
            }

            this.dateBubbleSpacer.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            this.daysLeft.setVisibility(View.INVISIBLE);
            this.daysLeftIndicator.setVisibility(View.INVISIBLE);
            this.daysLeft.setText(remainingDuration);
        }

        this.progressBarContainer.setVisibility(View.VISIBLE);
        this.daysLeftContainer.setVisibility(View.VISIBLE);
        // Resets to the plan layout on each pass; the branches below may swap it again before
        // their text is set.
        this.inflateUsageLayout(true);

        if (this.overageProgressBar != null) this.overageProgressBar.setVisibility(View.GONE);
        this.unlimitedContainer.setVisibility(View.GONE);

        // Unlimited plans hide the bar and use the no-plan layout with the unlimited icon, tinted
        // by whether the plan is roaming.
        if (this.unlimited) {
            this.progressBarContainer.setVisibility(View.GONE);
            this.inflateUsageLayout(false);
            this.unlimitedContainer.setVisibility(View.VISIBLE);
            if (this.planConfig.getIsRoaming()) {
                this.unlimitedIcon.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.roaming));
            } else {
                this.unlimitedIcon.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.mobile_data));
            }
        } else {
            this.inflateUsageLayout(true);
            // Posted, so TouchAreaExpander runs on the UI thread after this method has returned.
            this.cycleUsageContainer.post(new TouchAreaExpander(this));
        }

        // Status codes as handled here: 0 counts down to the plan start, 1 shows the expired
        // message, 2 and 4 show the amount left, 3 shows overage, and 5 shows this month's usage
        // only; other values keep the layout set above.
        switch (this.status) {
            case 0: case 1: {
                // Places the special-case label at the middle of the bar using its last measured
                // width, before its text is replaced below.
                this.layoutDaysLeft();
                this.daysLeft.setVisibility(View.INVISIBLE);
                if (this.planConfig != null) {
                    String message = "";
                    int daysTillPlanStart;

                    Calendar startCalendar;
                    Calendar nowCalendar;
                    if (this.status == 0) {
                        startCalendar = Calendar.getInstance();
                        startCalendar.setTime(this.planConfig.getStartDate());
                        nowCalendar = Calendar.getInstance();
                        nowCalendar.setTime(new Date());

                        // Each count is truncated then incremented, so 36 hours ahead gives 2
                        // days, 2 hours gives 3 hours and 30 minutes gives 31 minutes. Days are
                        // used from 24 counted hours up, hours from 90 counted minutes up, minutes
                        // below that.
                        long time = startCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
                        daysTillPlanStart = (int)(time / TimeUnit.DAYS.toMillis(1L)) + 1;
                        int hoursTillPlanStart = (int)(time / TimeUnit.HOURS.toMillis(1L)) + 1;
                        int minutesTillPlanStart = (int)(time / TimeUnit.MINUTES.toMillis(1L)) + 1;
                        if (hoursTillPlanStart >= TimeUnit.DAYS.toHours(1L)) {
                            if (daysTillPlanStart == 1) {
                                message = this.resources.getString(R.string.Summary_Plan_OneDayTillPlanStart);
                            } else {
                                message = String.format(this.resources.getString(R.string.Summary_Plan_DaysTillPlanStart), daysTillPlanStart);
                            }
                        } else if (minutesTillPlanStart >= 90) {
                            if (hoursTillPlanStart == 1) {
                                message = this.resources.getString(R.string.Summary_Plan_OneHourTillPlanStart);
                            } else {
                                message = String.format(this.resources.getString(R.string.Summary_Plan_HoursTillPlanStart), hoursTillPlanStart);
                            }
                        } else if (minutesTillPlanStart == 1) {
                            message = this.resources.getString(R.string.Summary_Plan_OneMinuteTillPlanStart);
                        } else {
                            message = String.format(this.resources.getString(R.string.Summary_Plan_MinutesTillPlanStart), minutesTillPlanStart);
                        }
                        this.daysLeftSpecialCase.setText(message);
                        this.daysLeftSpecialCase.setVisibility(View.VISIBLE);
                    } else if (this.status == 1) {
                        this.daysLeftSpecialCase.setVisibility(View.VISIBLE);
                        this.daysLeftSpecialCase.setText(this.resources.getString(R.string.Summary_Plan_Expired));
                        this.daysLeftSpecialCase.setBackgroundColor(
                            ContextCompat.getColor(
                                    requireContext(),
                                    R.color.progress_bar_exceeded));
                        this.daysLeftIndicator.setColor(
                            ContextCompat.getColor(
                                    requireContext(),
                                    R.color.progress_bar_exceeded));
                    }
                }
                // Switches to the no-plan layout and only then sets its description, since the
                // rebuild replaced cycleUsageDescription.
                this.inflateUsageLayout(false);
                this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
                break;
            }
            case 2: {
                this.remainingUsageDescription.setText(R.string.Summary_PlanRemainingAmount_Lowercase);

                if (!this.planConfig.getIsRecurring()) {
                    this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
                } else {
                    this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
                }
                break;
            }

            case 3: {
                if (!this.planConfig.getIsRecurring()) {
                    this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
                } else {
                    this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
                }
                // Overage shows the second bar and sets the main bar from usageFraction; the same
                // progress is set again below when planConfig is present.
                this.remainingUsageDescription.setText(this.resources.getString(R.string.Summary_Usage_Overage));
                this.overageProgressBar.setVisibility(View.VISIBLE);
                this.amountProgressBar.setProgress((int)(this.usageFraction * 100));
                break;
            }
            case 4: {
                if (!this.planConfig.getIsRecurring()) {
                    this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
                } else {
                    this.cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
                }
                this.remainingUsageDescription.setText(R.string.Summary_PlanRemainingAmount_Lowercase);
                break;
            }
            case 5: {
                this.showMonthlyUsageOnly();
                break;
            }
        }

        // Over the limit remainingBytes is negative, so it is flipped to show the overage: limit
        // 100 and usage 130 give -30, shown as 30.
        if (this.status == 3) {
            this.remainingBytes *= -1L;
        }

        this.showByteCount(this.remainingBytes, this.remainingUsage, this.remainingUsageUnits);

        this.missingData = this.summaryHost.getMissingData(this.planConfig);
        // The note and its click listener exist only for a positive count of missing days;
        // otherwise the listener is removed.
        boolean hasMissingData = this.missingData.getDurationInDays() > 0;
        if (hasMissingData) {
            int daysMissing = this.missingData.getDurationInDays();
            if (this.lastMissingDays != daysMissing) {
                Typeface iconTypeface = FontLoader.loadTypeface(this.getActivity(), FontFamily.Icomoon);
                String daysText = String.format(this.resources.getString(R.string.Days_format), this.missingData.getDurationInDays());
                String missingDaysTextWithoutIcon =
                        String.format(this.resources.getString(R.string.Missing_format), daysText);
                String completeString =
                        missingDaysTextWithoutIcon + " " +
                                this.resources.getString(R.string.ic_about);
                // Only the icon glyph gets the icon typeface: the span starts after the text and
                // its single space, so with a 15-character text it covers index 16 to the end.
                SpannableStringBuilder sb = new SpannableStringBuilder(completeString);
                sb.setSpan(
                        new CustomTypefaceSpan("", iconTypeface),
                        missingDaysTextWithoutIcon.length() + 1, completeString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                this.missingDaysText.setText(sb);
            }

            this.missingDaysText.setVisibility(View.VISIBLE);
            this.missingDaysText.setOnClickListener(new MissingDataClickListener(this));
        } else {
            this.missingDaysText.setVisibility(View.GONE);
            this.missingDaysText.setOnClickListener(null);
        }

        // The bar tint follows roaming, and the percentage truncates: 0.667 gives 66. Whether the
        // plan is configured decides the progress and bubble rows last, overriding visibility set
        // earlier in this pass.
        if (this.planConfig != null) {
            int color = ContextCompat.getColor(this.requireContext(),
                    this.planConfig.getIsRoaming() ? R.color.roaming : R.color.mobile_data);

            this.amountProgressBar.setProgressTintList(ColorStateList.valueOf(color));

            this.amountProgressBar.setProgress((int)(this.usageFraction * 100));

            if (this.planConfig.getIsConfigured()) {
                this.summaryProgressContainer.setVisibility(View.VISIBLE);
                this.daysLeftContainer.setVisibility(View.VISIBLE);
            } else {
                this.summaryProgressContainer.setVisibility(View.GONE);
                this.daysLeftContainer.setVisibility(View.GONE);
            }
        }

        return;
    }

    /**
     * Statuses 0 and 1 centre the special-case label; other statuses put daysLeft at the elapsed
     * share of the bar; unlimited plans use the middle less 10dp.
     */
    public final void layoutDaysLeft() {
        if (this.barWidth > 0) {
            View visibleView = null;
            View invisibleView = null;
            int centerPos = 0;
            if (this.status != 0) {
                if (this.status != 1) {
                    // E.g. barWidth 400 and periodFraction 0.25 give 300.
                    centerPos = (int)((1F - this.periodFraction) * this.barWidth);
                    visibleView = this.daysLeft;
                    invisibleView = this.daysLeftSpecialCase;
                } else {
                    centerPos = this.barWidth / 2;
                    visibleView = this.daysLeftSpecialCase;
                    invisibleView = this.daysLeft;
                }
            } else {
                centerPos = this.barWidth / 2;
                visibleView = this.daysLeftSpecialCase;
                invisibleView = this.daysLeft;
            }

            int mDaysLeftWidth = visibleView.getMeasuredWidth();
            if (this.unlimited) {
                centerPos = this.barWidth / 2 - (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
            }
            // The label's margin is normally minus half its width; near the ends it is clamped so
            // centerPos plus the margin stays between 0 and barWidth minus the label width. With
            // barWidth 400 and a 100-pixel label, centerPos 380 gives -80, 20 gives -20, 300 gives
            // -50.
            int textLayoutWidth = (int)(mDaysLeftWidth * -0.5);
            Logger.d("SummaryGeneralUsage", "mDaysLeftWidth: " + mDaysLeftWidth);
            int indicatorMarginLeft = (int)(this.indicatorWidth * -1.5);

            int mDaysLeftMarginLeft = -centerPos;
            int rightOverflow = centerPos - this.barWidth;
            if (rightOverflow > textLayoutWidth) {
                ((ViewGroup.MarginLayoutParams)visibleView.getLayoutParams()).setMargins(this.barWidth - centerPos - mDaysLeftWidth, 0, 0, 0);
            } else if (mDaysLeftMarginLeft > textLayoutWidth) {
                ((ViewGroup.MarginLayoutParams)visibleView.getLayoutParams()).setMargins(-centerPos, 0, 0, 0);
            } else {
                ((ViewGroup.MarginLayoutParams)visibleView.getLayoutParams()).setMargins(textLayoutWidth, 0, 0, 0);
            }

            // The triangle starts at minus 1.5 indicator widths and is clamped the same way, but
            // kept 20dp in from the chosen edge.
            if (rightOverflow > indicatorMarginLeft) {
                int mIndentation = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20, this.resources.getDisplayMetrics());
                indicatorMarginLeft = this.barWidth - centerPos - this.indicatorWidth - mIndentation;
            } else if (mDaysLeftMarginLeft > indicatorMarginLeft) {
                indicatorMarginLeft = mDaysLeftMarginLeft + (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20F, this.resources.getDisplayMetrics());
            }
            ((ViewGroup.MarginLayoutParams)this.daysLeftIndicator.getLayoutParams()).setMargins(indicatorMarginLeft, 0, 0, 0);

            // The spacer gets width centerPos, the point all margins above are computed against.
            RelativeLayout.LayoutParams spacerLayoutParams = new RelativeLayout.LayoutParams(centerPos, 0);
            spacerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
            this.dateBubbleSpacer.setLayoutParams(spacerLayoutParams);
            // Showing the chosen label and triangle here ends the hidden state set when the text
            // changed.
            visibleView.setVisibility(View.VISIBLE);
            this.daysLeftIndicator.setVisibility(View.VISIBLE);
            invisibleView.setVisibility(View.INVISIBLE);
        }

        return;
    }

    /**
     * Replaces every child of cycleUsageContainer, so views bound earlier are detached and the
     * fields are looked up again. The plan layout rebinds the remaining-usage fields too; the
     * no-plan layout leaves them as they were and hides its logo for unlimited plans. Current
     * usage is redrawn on the new views at the end.
     */
    public final void inflateUsageLayout(boolean withPlan) {
        if (withPlan) {
            this.cycleUsageContainer.removeAllViews();
            ViewGroup container = this.cycleUsageContainer;
            container.addView(this.inflater.inflate(R.layout.summary_cycle_usage_plan_set, container, false));
            this.remainingUsage = this.cycleUsageContainer.findViewById(R.id.remainingUsage);
            this.remainingUsageTextColor = this.remainingUsage.getCurrentTextColor();
            this.remainingUsageUnits = this.cycleUsageContainer.findViewById(R.id.remainingUsageUnits);
            this.remainingUsageDescription = this.cycleUsageContainer.findViewById(R.id.remainingUsageDescription);
        } else {
            this.cycleUsageContainer.removeAllViews();
            ViewGroup container = this.cycleUsageContainer;
            container.addView(this.inflater.inflate(R.layout.summary_cycle_usage_no_plan, container, false));

            IcomoonIcon usageLogo = this.cycleUsageContainer.findViewById(R.id.summary_usage_logo);
            usageLogo.setVisibility(this.unlimited ? View.GONE : View.VISIBLE);
        }

        this.currentUsage = this.cycleUsageContainer.findViewById(R.id.currentUsage);
        this.currentUsageUnits = this.cycleUsageContainer.findViewById(R.id.currentUsageUnits);
        this.cycleUsageDescription = this.cycleUsageContainer.findViewById(R.id.cycleUsageDescription);
        this.missingDaysText = this.cycleUsageContainer.findViewById(R.id.missingNDaysOfData);
        this.showByteCount(this.dataCycleUsage, this.currentUsage, this.currentUsageUnits);
        return;
    }
}
