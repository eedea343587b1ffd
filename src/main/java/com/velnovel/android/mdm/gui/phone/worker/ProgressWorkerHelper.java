/*
 * Fills the phone usage screen: the remaining-time label and its marker, the used and remaining
 * byte text, the connection rows, the status icon and the totals. It also picks which of two
 * progress bars to show. The create factory tries to load an operator-specific subclass from the
 * same package by reflection, falls back to this class, and then injects the context, its
 * resources and the usage snapshot. bindViews must run on the inflated root before any show or set
 * method, because those methods use the stored view handles without null checks, except for
 * detailsRow. showConnection reads the snapshot passed to create; the other show methods take
 * their values as arguments.
 */
package com.velnovel.android.mdm.gui.phone.worker;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources.ColorIds;
import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.gui.chart.UsageSnapshot;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.view.BasicPieView;
import com.velnovel.android.mdm.usage.UsageMeter;

/**
 * Helper class that manages the logic/views/widgets for the progress worker
 * 
 */
public class ProgressWorkerHelper {

    // ===========================================================
    // Fields
    // ===========================================================

    Context context;

    /**
     * Taken from the context in create. Most string lookups go through it, though showConnection
     * calls context.getResources() directly.
     */
    Resources resources;

    /**
     * Read only by showConnection, for its meter and quota, the unlimited flag, and the overage,
     * used, total and percent values.
     */
    UsageSnapshot usageData;

    private TextView timeUsedText, remainingText, timeUnitText, secondsText;

    private View pieContainer;

    private View pieLayer;

    private BasicPieView pieView;

    /**
     * Protected, so an operator subclass loaded by create can reach these views too.
     */
    protected TextView usedText, totalText, wifiPercentText, limitText, timeText, statusText, hintText;

    protected ImageView statusIcon;

    protected TextView primaryLabel;

    protected LinearLayout markerRow;

    protected RelativeLayout barLayout;

    /**
     * May be absent from the layout; showUsedBytes and showUsage check it for null before changing
     * its visibility.
     */
    protected LinearLayout detailsRow;

    // Quota Rows
    protected LinearLayout quotaRow;

    /**
     * This row and the four below, like quotaRow, are shown or hidden only by showConnection,
     * according to network type and quota state.
     */
    private LinearLayout usageRow;

    private LinearLayout remainingRow;

    private LinearLayout overageRow;

    private LinearLayout wifiOnlyRow;

    private LinearLayout unlimitedRow;

    // ===========================================================
    // Methods (Static)
    // ===========================================================

    /**
     * Helper class creator / factory
     */
    public static ProgressWorkerHelper create(Context context, UsageSnapshot usageData) {
        ProgressWorkerHelper helper = null;

        // See if we have a class tailored for this operator
        try {
            // The class name is built from this class's own package, so a subclass is found only
            // there. Any exception, such as a missing class, no accessible no-argument constructor
            // or a failed cast, is swallowed and leaves helper null.
            Class<?> operatorClazz = Class.forName(ProgressWorkerHelper.class.getPackage().getName() + ".OperatorProgressWorkerHelper");
            helper = (ProgressWorkerHelper) operatorClazz.newInstance();
        } catch (Exception e) {

        }

        // Fall back to the standard helper
        if (helper == null) {
            helper = new ProgressWorkerHelper();
        }

        // Fields are assigned here instead of through a constructor because newInstance calls the
        // no-argument one. The helper still cannot show data until bindViews is called.
        helper.context = context;
        helper.resources = context.getResources();
        helper.usageData = usageData;

        return helper;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Gathers all of the views that will be updated and stores a handle to
     * them.
     */
    public final void bindViews(View rootView) {

        // Each view is looked up by id under the given root. An absent id yields null, and later
        // show calls would dereference that null, except for detailsRow.
        barLayout = (RelativeLayout) rootView.findViewById(ViewIds.barLayout);
        timeUsedText = (TextView) rootView.findViewById(ViewIds.timeUsedText);
        timeUnitText = (TextView) rootView.findViewById(ViewIds.timeUnitText);
        remainingText = (TextView) rootView.findViewById(ViewIds.remainingText);
        secondsText = (TextView) rootView.findViewById(ViewIds.secondsText);
        detailsRow = (LinearLayout) rootView.findViewById(ViewIds.detailsRow);
        primaryLabel = (TextView) rootView.findViewById(ViewIds.primaryLabel);
        markerRow = (LinearLayout) rootView.findViewById(ViewIds.markerRow);

        // Quota Row
        quotaRow = (LinearLayout) rootView.findViewById(ViewIds.quotaRow);
        // Wifi Only Row
        wifiOnlyRow = (LinearLayout) rootView.findViewById(ViewIds.wifiOnlyRow);
        // Usage Row
        usageRow = (LinearLayout) rootView.findViewById(ViewIds.usageRow);
        // Remaining Row
        remainingRow = (LinearLayout) rootView.findViewById(ViewIds.remainingRow);
        // Overage Row
        overageRow = (LinearLayout) rootView.findViewById(ViewIds.overageRow);
        // Unlimited Row
        unlimitedRow = (LinearLayout) rootView.findViewById(ViewIds.unlimitedRow);

        // PieContainer
        pieContainer = rootView.findViewById(ViewIds.pieContainer);
        // PieLayer
        pieLayer = rootView.findViewById(ViewIds.pieLayer);
        // StatusText
        statusText = (TextView) rootView.findViewById(ViewIds.statusText);
        // LimitText
        limitText = (TextView) rootView.findViewById(ViewIds.limitText);
        // HintText
        hintText = (TextView) rootView.findViewById(ViewIds.hintText);
        // StatusIcon
        statusIcon = (ImageView) rootView.findViewById(ViewIds.statusIcon);
        // Pie View
        pieView = (BasicPieView) rootView.findViewById(ViewIds.pieView);
        // TimeText
        timeText = (TextView) rootView.findViewById(ViewIds.timeText);
        // WifiPercentText
        wifiPercentText = (TextView) rootView.findViewById(ViewIds.wifiPercentText);
        // TotalText
        totalText = (TextView) rootView.findViewById(ViewIds.totalText);
        // UsedText
        usedText = (TextView) rootView.findViewById(ViewIds.usedText);

        // Apply Font
        CustomFonts.applyFont(timeUsedText);
        CustomFonts.applyFont(timeUnitText);
        CustomFonts.applyFont(remainingText);
        CustomFonts.applyFont(secondsText);
        CustomFonts.applyFont(primaryLabel);
        CustomFonts.applyFont(timeText);
        CustomFonts.applyFont(statusText);
        CustomFonts.applyFont(limitText);
        CustomFonts.applyFont(hintText);
        CustomFonts.applyFont(wifiPercentText);
        CustomFonts.applyFont(totalText);
        CustomFonts.applyFont(usedText);
    }

    // ===========================================================
    // Methods (Static)
    // ===========================================================

    public static ProgressBar selectProgressBar(UsageMeter meter, ProgressBar firstBar, ProgressBar secondBar) {
        // Fraction of the quota used: quota bytes used over the plan's total limit, or 0 when
        // there is no quota. For example, 300 used of a 1000 limit gives 0.3.
        double quotaPercentage = meter.quota != null
                ? ((double) meter.quota.usedBytes()) / ((double) meter.plan.totalLimit) : 0;
        // Fraction of the WiFi limit used, from meter.used over plan.wifiLimit; 500 of 1000 gives
        // 0.5.
        double wifiPercentage = ((double) meter.used) / ((double) meter.plan.wifiLimit);

        // Default to the second bar
        ProgressBar selectedBar = secondBar;

        // The first bar is chosen only when the WiFi fraction is strictly larger, a quota exists
        // and it has overage. With 0.5 against 0.3 and overage, the first bar wins; equal
        // fractions keep the second bar. Either way exactly one bar is left visible.
        if (wifiPercentage > quotaPercentage && meter.quota != null && meter.quota.hasOverage()) {
            selectedBar.setVisibility(View.GONE);
            firstBar.setVisibility(View.VISIBLE);
            selectedBar = firstBar;
        } else {
            secondBar.setVisibility(View.VISIBLE);
            firstBar.setVisibility(View.GONE);
        }

        return selectedBar;
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    public final void setPrimaryText(String cycleText) {
        primaryLabel.setText(cycleText);
    }

    public final void resetLayout() {
        // Restores the centred, unpadded label that positionMarker changes. The marker row goes
        // INVISIBLE rather than GONE, so it still takes up its space.
        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParam.gravity = Gravity.CENTER_HORIZONTAL;
        primaryLabel.setLayoutParams(labelParam);
        primaryLabel.setPadding(0, 0, 0, 0);
        markerRow.setVisibility(View.INVISIBLE);
    }

    /**
     * Hours are checked before days. 50 hours with 2 days uses the days format, 30 hours with 1
     * day uses the one-day string, and exactly 24 hours falls through to the hours format. If
     * hours are above 24 but days are 0 or less, no branch sets the label and it keeps its earlier
     * text. Zero or negative hours show the no-time string and reset the layout.
     */
    public final void showRemaining(int hours, int days, int displayOffset) {

        // More than a day left?
        if (hours > 24) {
            // Display the remaining time in days.
            if (days > 1) {
                // PLURAL FOR DAYS
                primaryLabel.setText(String.format(resources.getString(StringIds.daysRemainingFormat), days));
                positionMarker(displayOffset);
            } else if (days == 1) {
                // DAY
                // Use the constant string representation of a day.
                primaryLabel.setText(StringIds.oneDayRemaining);
                positionMarker(displayOffset);
            }
        } else if (hours > 0) {
            // Display the remaining time in hours.
            if (hours > 1) {
                // PLURAL FOR HOURS
                primaryLabel.setText(String.format(resources.getString(StringIds.hoursRemainingFormat), hours));
                positionMarker(displayOffset);
            } else if (hours == 1) {
                // HOUR
                // Use the constant string representation of an hour
                primaryLabel.setText(StringIds.oneHourRemaining);
                positionMarker(displayOffset);
            }
        } else {
            // Nothing left!
            primaryLabel.setText(StringIds.noTimeRemaining);
            resetLayout();
        }
    }

    /**
     * Moves the label and the marker row to displayOffset pixels along the bar; a negative offset
     * restores the centred layout instead.
     */
    private void positionMarker(int displayOffset) {

        if (displayOffset < 0) {
            resetLayout();
            return;
        }

        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int barWidth = barLayout.getWidth();
        int targetWidthPx = (int) (((double) barWidth * displayOffset) / barWidth);

        // A marker at either end is moved 2 pixels inward: 0 becomes 2, and a value equal to the
        // bar width becomes the width minus 2.
        if (targetWidthPx == 0) {
            targetWidthPx += 2;
        } else if (targetWidthPx == barWidth) {
            targetWidthPx -= 2;
        }

        // The label is anchored to whichever half holds the marker and padded from that side. With
        // a 400-pixel bar, a target of 100 gives left gravity and left padding 100, while a target
        // of 300 gives right gravity and right padding 100. A target of exactly 200 counts as the
        // left half.
        int left, right;

        // If Target Width is between 0 and halfScreen
        if (targetWidthPx <= barWidth / 2) {
            labelParam.gravity = Gravity.LEFT;
            left = targetWidthPx;
            right = 0;
        } else {
            labelParam.gravity = Gravity.RIGHT;
            left = 0;
            right = barWidth - targetWidthPx;
        }

        // Default
        primaryLabel.setLayoutParams(labelParam);
        primaryLabel.setPadding(left, 0, right, 0);
        // Only the marker row's left padding moves, so its content starts at the target pixel. The
        // row is then made visible, since resetLayout may have hidden it.
        markerRow.setPadding(targetWidthPx, 0, 0, 0);
        markerRow.setVisibility(View.VISIBLE);

    }

    /**
     * Shows only the consumed amount with the used suffix. The remaining and seconds texts are
     * cleared and the details row is hidden, so no old remaining value stays on screen.
     */
    public final void showUsedBytes(long consumed) {
        timeUsedText.setText(DataFormatter.format(context, consumed) + " ");
        timeUnitText.setText(resources.getString(StringIds.usedSuffix));
        remainingText.setText(null);
        secondsText.setText(null);
        if (detailsRow != null) {
            detailsRow.setVisibility(View.GONE);
        }
    }

    public final void showUsage(long total, long meterUsed) {
        // When meterUsed exceeds total, the excess is shown as over. Example: total 500 and
        // meterUsed 650 show over 150. Equal values show 0 remaining.
        if (meterUsed > total) {
            long overBytes = meterUsed - total;
            timeUsedText.setText(resources.getString(StringIds.overPrefix) + " ");
            timeUnitText.setText(resources.getString(StringIds.overLabel));
            remainingText.setText(" " + DataFormatter.format(context, overBytes));
            secondsText.setText(null);
        } else {
            long remainingBytes = total - meterUsed;
            // The values are split over four text views: the used amount and its suffix, then the
            // remaining amount and its suffix, joined with spaces.
            timeUsedText.setText(DataFormatter.format(context, meterUsed) + " ");
            timeUnitText.setText(resources.getString(StringIds.usedSuffix));
            remainingText.setText(" " + DataFormatter.format(context, remainingBytes) + " ");
            secondsText.setText(resources.getString(StringIds.remainingSuffix));
        }
        if (detailsRow != null) {
            detailsRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always makes the pie visible, then chooses rows from three cases: a non-WiFi type with a
     * quota on a limited snapshot, any other non-WiFi type, or WiFi. The total text is set in
     * every case.
     */
    public final void showConnection(NetworkType networkType) {

        pieContainer.setVisibility(View.VISIBLE);
        pieLayer.setVisibility(View.VISIBLE);

        if (networkType != NetworkType.WIFI && usageData.meter.quota != null && !usageData.unlimited) {
            quotaRow.setVisibility(View.GONE);
            usageRow.setVisibility(View.VISIBLE);
            remainingRow.setVisibility(View.VISIBLE);
            wifiOnlyRow.setVisibility(View.GONE);
            unlimitedRow.setVisibility(View.GONE);

            // An unlimited quota hides the overage row; any other quota shows it.
            if (usageData.meter.quota.isUnlimited()) {
                overageRow.setVisibility(View.GONE);
            } else {
                overageRow.setVisibility(View.VISIBLE);
            }

            // The status checks run in order, so being over the warning threshold wins even when
            // overage also exceeds it. For example, used 900 against a threshold of 800 shows the
            // warning whatever the overage. The overage branch also needs the quota to have
            // overage.
            if (!usageData.meter.quota.isUnlimited() && usageData.meter.used > usageData.meter.warningThreshold) {
                // Usage is over the warning threshold
                statusText.setText(context.getResources().getString(StringIds.overWarningThreshold));
                statusIcon.setImageResource(DrawableIds.statusWarning);
            } else if (!usageData.meter.quota.isUnlimited() && usageData.overage > usageData.meter.warningThreshold
                    && usageData.meter.quota.hasOverage()) {
                // Overage exceeds the warning threshold
                statusIcon.setImageResource(DrawableIds.statusOverage);

                // The overage and normal branches set the same overage text and differ only in
                // their icon.
                statusText.setText(String.format(context.getResources().getString(StringIds.overageFormat), DataFormatter.format(context, usageData.overage)));
            } else {
                // Quota no danger of overage
                statusIcon.setImageResource(DrawableIds.statusNormal);
                statusText.setText(String.format(context.getResources().getString(StringIds.overageFormat), DataFormatter.format(context, usageData.overage)));
            }

            usedText.setText(DataFormatter.format(context, usageData.used));

        } else if (networkType != NetworkType.WIFI) {
            // Covers non-WiFi without a quota, or with an unlimited snapshot: the quota and
            // unlimited rows show, and no status text is set here.
            quotaRow.setVisibility(View.VISIBLE);
            usageRow.setVisibility(View.GONE);
            remainingRow.setVisibility(View.VISIBLE);
            overageRow.setVisibility(View.GONE);
            wifiOnlyRow.setVisibility(View.GONE);
            unlimitedRow.setVisibility(View.VISIBLE);

        } else {
            quotaRow.setVisibility(View.GONE);
            usageRow.setVisibility(View.GONE);
            remainingRow.setVisibility(View.VISIBLE);
            overageRow.setVisibility(View.GONE);
            wifiOnlyRow.setVisibility(View.VISIBLE);
            unlimitedRow.setVisibility(View.VISIBLE);
            String formatString = context.getResources().getString(StringIds.wifiPercentFormat);
            // percent is a fraction, scaled by 100 for the format, so 0.42 is passed as 42.0.
            wifiPercentText.setText(String.format(formatString, usageData.percent * 100));

            if (networkType == NetworkType.HOME) {
                pieView.setColor(ColorIds.homeColor);
            } else if (networkType == NetworkType.ROAMING) {
                pieView.setColor(ColorIds.roamingColor);
            } else {
                pieView.setColor(ColorIds.wifiColor);
            }

            // The pie takes the unscaled fraction, unlike the text above.
            pieView.setProgress(usageData.percent);

        }

        totalText.setText(DataFormatter.format(context, usageData.total));
    }
}
