/*
 * Shows a header and two checkbox rows, Wi-Fi and roaming, under the caption for what appears in
 * the persistent notification. The rows are built once the view exists. onResume then binds each
 * row to a PlanModeClickListener, which flips the row's checkbox and tells the host, through
 * HistoricalUsageView, which plan mode was turned on or off.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import app.plan.view.HistoricalUsageView;
import app.utils.RowViewFactory;

public class PlanModeCheckboxFragment extends BaseSettingsFragment {

    @Nullable
    public View rootView;

    public LayoutInflater inflater;
    @Nullable
    public FragmentActivity activity;
    @Nullable
    public View wifiRow;
    @Nullable
    public View roamingRow;

    @Nullable
    public HistoricalUsageView callback;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement HistoricalUsageView; any other host makes this cast throw
        // ClassCastException during attach.
        callback = (HistoricalUsageView) context;
    }

    @Override
    public final View onCreateView(
            final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = getActivity();
        rootView = this.inflater.inflate(R.layout.theme, container, false);
        rootView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout rootContainer = rootView.findViewById(R.id.root);
        final View headerView =
                RowViewFactory.inflateHeaderRow(activity, R.string.PlansAndAlarms_Caption_DisplayInPersistentNotification, inflater, rootContainer);
        wifiRow = RowViewFactory.inflateRow(
                activity.getResources().getString(R.string.Title_WiFi),
                "",
                R.layout.row_checkbox, inflater);
        roamingRow = RowViewFactory.inflateRow(
                activity.getResources().getString(R.string.Title_Roaming_Camel),
                "",
                R.layout.row_checkbox, inflater);
        // Removes whatever the inflated layout placed under root, so the container holds exactly
        // the header, Wi-Fi and roaming rows, in that order.
        rootContainer.removeAllViews();
        rootContainer.addView(headerView);
        rootContainer.addView(wifiRow);
        rootContainer.addView(roamingRow);
    }

    @Override
    public final void onResume() {
        // Listeners are set again on each resume and replace the earlier ones. This method does
        // not set the checkboxes' initial checked state.
        super.onResume();
        final PlanModeTypeEnum roamingMode = PlanModeTypeEnum.Roaming;
        // Clicks go to the whole row, and the listener toggles the row's checkbox itself.
        final CheckBox roamingCheckbox = roamingRow.findViewById(com.appsflyer.R.id.checkbox);
        roamingRow.setOnClickListener(
                new PlanModeClickListener(this, roamingCheckbox, roamingMode));

        final PlanModeTypeEnum wifiMode = PlanModeTypeEnum.Wifi;
        // wifiMode is Wifi and roamingMode is Roaming, so both comparisons are false
        // and the Wi-Fi row and its checkbox are used.
        final CheckBox wifiCheckBox = (wifiMode == roamingMode ? roamingRow : wifiRow).findViewById(com.appsflyer.R.id.checkbox);
        (wifiMode == roamingMode ? roamingRow : wifiRow).setOnClickListener(
                new PlanModeClickListener(this, wifiCheckBox, wifiMode));
    }

}
