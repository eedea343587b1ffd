/*
 * Builds a legend of the host's usage series, one row per series, in one of two layouts chosen by
 * showUsage. In usage mode each row also shows the series' total usage in a best-fit binary unit
 * and gets a toggle listener; otherwise it gets a select listener. Each row is tinted by plan
 * mode, fully opaque and checked when the series is visible, half faded and unchecked when not.
 * showUsage comes from the arguments in onCreateView and is overridden by saved state in
 * onViewCreated. updateLegend does nothing until the fragment is added, shown with a visible view
 * and the host supplies series.
 */
package app.dataplan.ui;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.client.common.view.CustomTextView;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import app.plan.view.UsageView;

public class LegendFragment extends BaseSettingsFragment {

    /**
     * Parent of the legend rows; emptied and refilled on each rebuild.
     */
    public LinearLayout legendContainer;
    /**
     * The hosting activity, which supplies the series list and the usage filter applied to totals.
     */
    public UsageView listener;
    /**
     * Kept from onCreateView so updateLegend can inflate rows outside that callback.
     */
    public LayoutInflater inflater;
    /**
     * True selects the usage rows with amounts, false the plain selector rows.
     */
    public boolean showUsage;
    public boolean legendEnabled = true;

    // Container Activity must implement this interface
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any host that is not a UsageView fails here, with the host's own string in the
            // message.
            listener = (UsageView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement interface");
        }
    }

    public final void updateLegend() {
        // All four checks must pass; otherwise the method returns and leaves the existing rows
        // untouched.
        boolean isVisible = isAdded() && !isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE;
        if (listener == null || listener.getUsageSeries() == null || !isVisible)
            return;
        // Clears earlier rows first so repeated calls replace rather than append.
        legendContainer.removeAllViews();
        if (showUsage) {

            View seriesSelector;
            TextView dataTypeIcon;
            CustomTextView dataTypeTitle;
            TextView amountUsed, unit;
            CheckBox checkBox;
            // One row per series, in the order the host returns them.
            for (final IUsageSeries series : listener.getUsageSeries()) {
                seriesSelector = inflater.inflate(R.layout.legend_usage_selector, legendContainer, false);
                seriesSelector.setOnClickListener(new SeriesToggleClickListener(this, series));
                @ColorInt int planModeColor;
                // Roaming and Mobile get their own colors; every other mode, Wifi included, falls
                // to the wifi color.
                switch (series.getPlanModeType()) {
                    case Roaming:
                        planModeColor = ContextCompat.getColor(requireContext(), R.color.roaming);
                        break;
                    case Mobile:
                        planModeColor = ContextCompat.getColor(requireContext(), R.color.mobile_data);
                        break;
                    default:
                        planModeColor = ContextCompat.getColor(requireContext(), R.color.wifi);
                }
                String planModeString = getModeTitle(getActivity(), series.getPlanModeType());
                @StringRes int icon = getModeIcon(series.getPlanModeType());
                dataTypeIcon = (TextView) seriesSelector.findViewById(R.id.data_type_icon);
                dataTypeIcon.setText(icon);
                amountUsed = (TextView) seriesSelector.findViewById(R.id.amount_used);
                unit = (TextView) seriesSelector.findViewById(R.id.unit);
                dataTypeTitle = (CustomTextView) seriesSelector.findViewById(R.id.data_type_title);
                checkBox = (CheckBox) seriesSelector.findViewById(R.id.selector_checkbox);
                legendContainer.addView(seriesSelector);
                // The unit is picked from the filtered total and the same unit is used to format
                // the amount, so the number and its label agree.
                BinaryUnitType unitType = BinaryUnitType.getBestFitUnit(series.getTotalUsage(listener.getUsageFilter()));
                unit.setText(BinaryUnitType.getUnitTypeString(getActivity(), unitType));
                amountUsed.setText(BinaryUnitType.byteCountToString(getActivity(), series.getTotalUsage(listener.getUsageFilter()), unitType, false));
                dataTypeTitle.setText(planModeString);
                // Visible series keep alpha 255 and view alpha 1; hidden ones get color alpha 128
                // and view alpha 0.5, so a color 0xFF3366CC is drawn as 0x803366CC.
                if (series.getIsVisible()) {
                    dataTypeIcon.setTextColor(ColorUtils.setAlphaComponent(planModeColor, 255));
                    amountUsed.setAlpha(1.0f);
                    unit.setAlpha(1.0f);
                    dataTypeTitle.setAlpha(1.0f);
                    checkBox.setButtonTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(planModeColor, 255)));
                    checkBox.setChecked(true);
                    checkBox.setAlpha(1.0f);
                } else {
                    dataTypeIcon.setTextColor(ColorUtils.setAlphaComponent(planModeColor, 128));
                    amountUsed.setAlpha(0.5f);
                    unit.setAlpha(0.5f);
                    dataTypeTitle.setAlpha(0.5f);
                    checkBox.setButtonTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(planModeColor, 128)));
                    checkBox.setChecked(false);
                    checkBox.setAlpha(0.5f);
                }
            }
        } else {
            View seriesSelector;
            TextView dataTypeIcon;
            CustomTextView dataTypeTitle;
            for (final IUsageSeries series : listener.getUsageSeries()) {
                // Plain rows show only icon, title and checkbox, and use the select listener
                // rather than the toggle one.
                seriesSelector = inflater.inflate(R.layout.legend_regular_selector, legendContainer, false);
                seriesSelector.setOnClickListener(new SeriesSelectClickListener(this, series));
                @ColorInt int planModeColor;
                switch (series.getPlanModeType()) {
                    case Roaming:
                        planModeColor = ContextCompat.getColor(requireContext(), R.color.roaming);
                        break;
                    case Mobile:
                        planModeColor = ContextCompat.getColor(requireContext(), R.color.mobile_data);
                        break;
                    default:
                        planModeColor = ContextCompat.getColor(requireContext(), R.color.wifi);
                }
                @StringRes int icon = getModeIcon(series.getPlanModeType());
                String planModeString = getModeTitle(getActivity(), series.getPlanModeType());
                dataTypeTitle = (CustomTextView) seriesSelector.findViewById(R.id.data_type_title);
                dataTypeIcon = (TextView) seriesSelector.findViewById(R.id.data_type_icon);
                dataTypeTitle.setText(planModeString);
                dataTypeIcon.setText(icon);
                CheckBox checkBox = (CheckBox) seriesSelector.findViewById(R.id.selector_checkbox);
                if (series.getIsVisible()) {
                    dataTypeIcon.setTextColor(ColorUtils.setAlphaComponent(planModeColor, 255));
                    dataTypeTitle.setAlpha(1.0f);
                    checkBox.setButtonTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(planModeColor, 255)));
                    checkBox.setChecked(true);
                    checkBox.setAlpha(1.0f);
                } else {
                    dataTypeIcon.setTextColor(ColorUtils.setAlphaComponent(planModeColor, 128));
                    dataTypeTitle.setAlpha(0.5f);
                    checkBox.setButtonTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(planModeColor, 128)));
                    checkBox.setChecked(false);
                    checkBox.setAlpha(0.5f);
                }
                // Added after it is fully configured, unlike the usage branch, which adds the row
                // before filling it; both end in the same state.
                legendContainer.addView(seriesSelector);
            }
        }
    }

    /**
     * Maps Mobile, Roaming and Wifi to their titles; any other mode leaves the id at 0, and
     * getString(0) throws Resources.NotFoundException.
     */
    public static String getModeTitle(FragmentActivity fragmentActivity, PlanModeTypeEnum mode) {
        @StringRes int planModeTitle = 0;
        switch (mode) {
            case Mobile:
                planModeTitle = R.string.Title_Mobile_Camel;
                break;
            case Roaming:
                planModeTitle = R.string.Title_Roaming_Camel;
                break;
            case Wifi:
                planModeTitle = R.string.Title_WiFi_Camel;
                break;
        }
        return fragmentActivity.getResources().getString(planModeTitle);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.legend_selector_container, container, false);
        legendContainer = (LinearLayout) view.findViewById(R.id.root);
        // Without arguments the plain layout is used.
        if (args == null)
            showUsage = false;
        else
            showUsage = args.getBoolean("ShowUsage", false);

        return view;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Saved under the same key as the argument so onViewCreated can read it back.
        outBundle.putBoolean("ShowUsage", showUsage);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over the argument read in onCreateView, and the legend is rebuilt only
        // when that changes the mode.
        if (savedInstanceState != null) {
            boolean prevState = showUsage;
            showUsage = savedInstanceState.getBoolean("ShowUsage", false);
            if (prevState != showUsage) {
                updateLegend();
            }
        }
    }

    /**
     * Returns the icon string id for Mobile, Roaming or Wifi and 0 for any other mode, which is
     * not a usable resource id.
     */
    public static @StringRes
    int getModeIcon(PlanModeTypeEnum mode) {
        switch (mode) {
            case Mobile:
                return R.string.ic_mobile;
            case Roaming:
                return R.string.ic_roaming;
            case Wifi:
                return R.string.ic_wifi;
            default:
                return 0;
        }
    }

}
