/*
 * Shows per-app usage as a pie chart in one of two modes, time or data, chosen with a spinner
 * whose position is stored under DATA_TYPE_SETTING. The stored index drives three things kept in
 * step: the spinner selection, the PieChartData mode and the entry of formatters used for labels.
 * refresh shows the chart for a model with slices and the no-data text otherwise, hiding the
 * loading indicator in both cases. While the fragment is resumed, an observer on
 * Analytics.appSelectionObservable highlights the selected app in the chart.
 */
package com.velnovel.android.mdm.gui.tablet.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.gui.chart.DataModel;
import com.velnovel.android.mdm.gui.chart.PieChartData;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.tablet.view.PieChartView;
import com.velnovel.android.mdm.util.DataFormatter;

import java.util.Observable;
import java.util.Observer;

public class PieChartFragment extends AbstractMdmDataFragment {
    private static final String TAG = PieChartFragment.class.getSimpleName();

    /**
     * Value, a comma, then the percentage followed by a literal percent sign; a value of 12 with a
     * percent of 40 gives "12, 40%".
     */
    private static final String PATTERN = "%s, %s%%";

    View dataType;
    Spinner dataTypeSelector;
    TextView noData;
    PieChartView pieChart;
    /**
     * Index 0, for time mode, formats numbers without a context; index 1, for data mode, formats
     * amounts through the activity. This order must match the spinner entries.
     */
    PieChartView.LabelFormatter[] formatters = {new PlainLabelFormatter(), new ContextLabelFormatter()};
    /**
     * Remembers a hideTitle request made before the title view exists.
     */
    boolean hideTitle = false;

    TextView fragmentTitle;
    ProgressBar loadingProgress;
    private final AppSelectionObserver mAppListSelectObserver = new AppSelectionObserver();
    /**
     * Last spinner position acted on; lets the selection listener tell a real change from a repeat
     * of the current position.
     */
    private int mCurPos;

    @Override
    protected int getRootContextView() {
        return AppResources.LayoutIds.fragmentPieChart;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        loadingProgress = (ProgressBar) parentView.findViewById(AppResources.ViewIds.loadingProgress);
        fragmentTitle = (TextView) parentView.findViewById(AppResources.ViewIds.fragmentTitle);
        dataType = parentView.findViewById(AppResources.ViewIds.dataType);
        dataTypeSelector = (Spinner) parentView.findViewById(AppResources.ViewIds.dataTypeSelector);
        noData = (TextView) parentView.findViewById(AppResources.ViewIds.noData);
        pieChart = (PieChartView) parentView.findViewById(AppResources.ViewIds.pieChart);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DataFormatter.format(parentView);
        // Defaults to 1, data mode. The stored value must be 0 or 1 because it indexes both the
        // spinner and formatters.
        int idx = settingsStore.getInt(NotificationAlerts.DATA_TYPE_SETTING, 1);
        mCurPos = idx;
        // Any index other than 0 selects data mode.
        PieChartData.Mode mode = ((idx != 0) ? PieChartData.Mode.DATA : PieChartData.Mode.TIME);
        ((PieChartData) mData).setMode(mode);
        fragmentTitle.setText(getResources().getString(getTitleRes()).toUpperCase());
        if (hideTitle){
            hideTitle();
        }

        final Resources res = getResources();
        // Entries are added time first, data second, so spinner positions match formatters and the
        // mode mapping.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.add(res.getString(AppResources.StringIds.timeLabel));
        adapter.add(res.getString(AppResources.StringIds.dataLabel));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataTypeSelector.setAdapter(adapter);
        // The selection is set before the listener is attached, and mCurPos already equals idx, so
        // a callback for this position does not post the analytics events.
        dataTypeSelector.setSelection(idx);
        dataTypeSelector.setOnItemSelectedListener(new DataTypeSelectionListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only while resumed, so app selections made while paused are
        // not applied to the chart.
        addObservers();
    }

    @Override
    public void onPause() {
        super.onPause();
        deleteObservers();
    }

    @Override
    protected DataModel createData() {
        return new PieChartData();
    }

    private void addObservers() {
        Analytics.appSelectionObservable.addObserver(mAppListSelectObserver);
    }

    private void deleteObservers() {
        Analytics.appSelectionObservable.deleteObserver(mAppListSelectObserver);
    }

    /**
     * Re-reads the stored data type, for example after it was changed elsewhere, and reapplies the
     * selection and label formatter before asking the chart to rebuild.
     */
    public void updateDataType() {
        int idx = settingsStore.getInt(NotificationAlerts.DATA_TYPE_SETTING, 1);
        dataTypeSelector.setSelection(idx);
        pieChart.setLabelFormatter(formatters[idx]);
        pieChart.requestReinit();
    }

    @Override
    public void showLoadingProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.bringToFront();
    }

    @Override
    public void refresh(DataModel model) {
        // Both branches hide the loading indicator; an empty slice list is treated the same as a
        // missing model.
        if (model == null) {
            noData();
            loadingProgress.setVisibility(View.GONE);
        } else {
            PieChartData data = (PieChartData) model;
            if (data.slices.size() == 0) {
                noData();

            } else {
                pieChart.setData(data);
                showData();
            }
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void showData() {
        noData.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);
    }

    private void noData() {
        noData.setVisibility(View.VISIBLE);
        pieChart.setVisibility(View.GONE);
    }

    public int getTitleRes() {
        return AppResources.StringIds.pieChartTitle;
    }

    public void hideTitle() {
        if (null != fragmentTitle){
            fragmentTitle.setVisibility(View.INVISIBLE);
        }
        hideTitle = true;
    }

    /**
     * Needs the fragment to be attached, since it formats through getActivity().
     */
    final class ContextLabelFormatter implements PieChartView.LabelFormatter {
        @Override
        public final String formatTotal(final long total) {
            return DataFormatter.format(getActivity(), total);
        }

        @Override
        public final String formatSlice(final PieChartData.PieSlice slice) {
            final CharSequence value = DataFormatter.format(getActivity(), slice.value);
            final CharSequence percent = DataFormatter.formatData(slice.percent);
            return String.format(PATTERN, value, percent);
        }
    }

    /**
     * Static because it needs no context; both the value and the percent go through formatData.
     */
    static final class PlainLabelFormatter implements PieChartView.LabelFormatter {
        @Override
        public final String formatTotal(final long total) {
            return DataFormatter.formatData(total);
        }

        @Override
        public final String formatSlice(final PieChartData.PieSlice slice) {
            final CharSequence value = DataFormatter.formatData(slice.value);
            final CharSequence percent = DataFormatter.formatData(slice.percent);
            return String.format(PATTERN, value, percent);
        }
    }

    private final class AppSelectionObserver implements Observer {
        @Override
        public final void update(final Observable observable, final Object object) {
            // The notification argument is expected to be the selected app's uid as an Integer.
            final Integer uid = (Integer) object;
            pieChart.selectItem(uid);
        }
    }

    private final class DataTypeSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
            // The choice is persisted first, so later calls to updateDataType and onViewCreated
            // read it back.
            settingsStore.putInt(NotificationAlerts.DATA_TYPE_SETTING, position);
            PieChartData.Mode m = ((position != 0) ? PieChartData.Mode.DATA : PieChartData.Mode.TIME);
            ((PieChartData) mData).setMode(m);
            pieChart.setLabelFormatter(formatters[position]);
            pieChart.requestReinit();
            // Only a new position refreshes the app list and pie chart with the new data type.
            if(position != mCurPos){
                // mCurPos is updated between the two posts, so it already holds the new position
                // when appsEvents is posted.
                Analytics.tracker.post();
                mCurPos = position;
                Analytics.appsEvents.post();
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
