/*
 * Shows a bar chart from a BarChartData model built with the chart configuration held by the
 * settings store. On creation it registers the three bar chart keys with the settings store, and
 * after inflation it hides the data type view, which this chart does not use. refresh runs on the
 * UI thread with a queried model and passes it to the bar chart view. It then shows either the
 * chart or a no data text, hiding the loading progress in both cases.
 */
package com.velnovel.android.mdm.gui.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.chart.BarChartData;
import com.velnovel.android.mdm.gui.chart.DataModel;
import com.velnovel.android.mdm.gui.storage.AppPreferences;
import com.velnovel.android.mdm.gui.view.BarChartView;

public class BarChartFragment extends AbstractMdmDataFragment {

    @SuppressWarnings("unused")
    static final String TAG = "BarChartFragment";

    ProgressBar loadingProgress;
    View          dataType;
    TextView          fragmentTitle;
    TextView          noData;
    BarChartView barView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This call must come first because the base onCreate sets the shared settingsStore and
        // then calls createData, which needs it, before the keys below are registered.
        super.onCreate(savedInstanceState);
        settingsStore.registerKey(NotificationAlerts.KEY_BAR_CHART_MOBILE);
        settingsStore.registerKey(NotificationAlerts.KEY_BAR_CHART_ROAMING);
        settingsStore.registerKey(NotificationAlerts.KEY_BAR_CHART_WIFI);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        loadingProgress = (ProgressBar) view.findViewById(AppResources.ViewIds.loading_progress);
        fragmentTitle = (TextView) view.findViewById(AppResources.ViewIds.fragment_title);
        dataType = view.findViewById(AppResources.ViewIds.data_type);
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        dataType.setVisibility(View.INVISIBLE);
        noData = (TextView) view.findViewById(AppResources.ViewIds.no_data);
        barView = (BarChartView) view.findViewById(AppResources.ViewIds.bar_chart);
        return view;
    }

    @Override
    protected DataModel createData() {
        // The cast requires the application's DataStore component to be an AppPreferences;
        // otherwise this throws ClassCastException during onCreate.
        return new BarChartData(((AppPreferences) settingsStore).getChartConfig());
    }

    @Override
    public void showLoadingProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.bringToFront();
    }

    @Override
    public void refresh(DataModel data) {
        if (data == null) {
            noData();

            // Hide the loading screen progress bar
            loadingProgress.setVisibility(View.GONE);
        } else {
            BarChartData chartData = (BarChartData) data;

            // Unlike the app list, any non-null model is shown, with no emptiness check.
            barView.setChartData(chartData);

            // Show the data
            showData();

            // Hide the loading screen progress bar
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getRootContextView() {
        return AppResources.LayoutIds.fragment_bar_chart;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        DataFormatter.format(parentView);
        fragmentTitle.setText(getResources().getString(getTitleRes()).toUpperCase());
        // Reapplies a hiding request made before the title view existed.
        if (hideTitle) {
            hideTitle();
        }
    }

    /**
     * Display the bar chart and hide the no data notification
     *
     */
    private void showData() {
        noData.setVisibility(View.GONE);
        barView.setVisibility(View.VISIBLE);
    }

    /**
     * Display the no data notification and hide the bar chart
     *
     */
    private void noData() {
        noData.setVisibility(View.VISIBLE);
        barView.setVisibility(View.GONE);
    }

    public int getTitleRes() {
        return AppResources.StringIds.bar_chart_title;
    }

    /**
     * Defaults to false and is set by hideTitle, so the request lasts until onViewCreated.
     */
    boolean hideTitle;

    public void hideTitle() {
        if (fragmentTitle != null) {
            fragmentTitle.setVisibility(View.INVISIBLE);
        }
        hideTitle = true;

    }
}
