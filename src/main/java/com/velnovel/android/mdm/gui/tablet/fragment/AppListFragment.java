/*
 * Shows a per-app usage list from a PieChartData model, with a spinner that switches between a
 * time view and a data view. The spinner position is saved in the settings store under
 * KEY_APP_LIST_DATA_TYPE, with 1 as the default. That one number picks both the list adapter (0
 * TimeAdapter, 1 DataAdapter) and the chart mode (0 TIME, any other value DATA). The spinner
 * listener only saves the position and sets the mode. The list's adapter is swapped in refresh,
 * which reads the saved position again when new data arrives on the UI thread. A request to hide
 * the title may come before the views exist and is reapplied in onViewCreated.
 */
package com.velnovel.android.mdm.gui.tablet.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.chart.DataModel;
import com.velnovel.android.mdm.gui.chart.PieChartData;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.tablet.adapter.AppListAdapter;
import com.velnovel.android.mdm.gui.tablet.adapter.DataAdapter;
import com.velnovel.android.mdm.gui.tablet.adapter.TimeAdapter;

public class AppListFragment extends AbstractMdmDataFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "AppListFragment";

    // UI Components
    ProgressBar loadingProgress;
    TextView noData;
    TextView fragmentTitle;
    Spinner dataTypeSelector;
    ListView appListView;
    View dataType;

    AppListAdapter mAdapter;
    /**
     * Two adapters indexed by spinner position, so any saved position must be 0 or 1 to index this
     * array.
     */
    AppListAdapter adapters[];
    /**
     * The last spinner position seen, compared in the listener so that analytics records only real
     * changes.
     */
    private int mCurPos;

    @Override
    protected int getRootContextView() {
        return AppResources.LayoutIds.fragment_app_list;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapters are built before inflation on every view creation because onViewCreated and
        // refresh both index into this array.
        adapters = new AppListAdapter[]{new TimeAdapter(getActivity()), new DataAdapter(getActivity())};

        // The base class inflates the layout returned by getRootContextView and keeps it in
        // parentView, which onViewCreated then formats.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        loadingProgress = (ProgressBar) view.findViewById(AppResources.ViewIds.loading_progress);
        fragmentTitle = (TextView) view.findViewById(AppResources.ViewIds.fragment_title);
        dataType = view.findViewById(AppResources.ViewIds.data_type);
        dataTypeSelector = (Spinner) view.findViewById(AppResources.ViewIds.data_type_selector);
        noData = (TextView) view.findViewById(AppResources.ViewIds.no_data);
        appListView = (ListView) view.findViewById(AppResources.ViewIds.app_list);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.appListClick.post(position);
            }

        });
        return view;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        DataFormatter.format(parentView);

        // Set the initial positions and other data
        int spinnerPosition = settingsStore.getInt(NotificationAlerts.KEY_APP_LIST_DATA_TYPE, 1);
        // Because mCurPos starts at the saved position, the listener's callback for that same item
        // posts no dataTypeChange event.
        mCurPos = spinnerPosition;
        PieChartData.Mode pieChartDataMode;
        // For example, a missing key gives 1, which selects DATA mode and the DataAdapter, while a
        // saved 0 selects TIME mode and the TimeAdapter.
        if (spinnerPosition != 0) {
            pieChartDataMode = PieChartData.Mode.DATA;
        } else {
            pieChartDataMode = PieChartData.Mode.TIME;
        }

        // Set the mode in the mData model and set the list view adapter
        ((PieChartData) mData).setMode(pieChartDataMode);
        appListView.setAdapter(adapters[spinnerPosition]);

        // Setup the title
        fragmentTitle.setText(getResources().getString(getTitleRes()).toUpperCase());
        // hideTitle may have run before the view existed, when fragmentTitle was still null; the
        // flag makes the hiding take effect once the title text is set.
        if (hideTitle) {
            // Hide the title if requested
            hideTitle();
        }

        // Setup the spinner
        Resources r = getResources();
        // Items are added as time, then data, so each spinner position matches the adapters array
        // index and the mode choice above.
        ArrayAdapter<String> selectDataTypeAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item);
        // Time
        selectDataTypeAdapter.add(r.getString(AppResources.StringIds.time));

        // Data
        selectDataTypeAdapter.add(r.getString(AppResources.StringIds.data));

        // Set the adapter
        selectDataTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataTypeSelector.setAdapter(selectDataTypeAdapter);

        // Set the initial selection
        dataTypeSelector.setSelection(spinnerPosition);

        // Setup the listener
        dataTypeSelector.setOnItemSelectedListener(new DataTypeSelectedListener());
    }

    @Override
    protected DataModel createData() {
        return new PieChartData();
    }

    /**
     * The bar is shown and brought in front of the list, and every path in refresh sets it back to
     * GONE.
     */
    @Override
    public void showLoadingProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.bringToFront();
    }

    @Override
    protected void refresh(DataModel data) {
        // updateData drops null models, but a direct caller may pass one; the no data text is
        // shown and the progress bar is hidden in either branch.
        if (data == null) {
            noData();

            // Hide the loading screen progress bar
            loadingProgress.setVisibility(View.GONE);
        } else {
            PieChartData chartData = (PieChartData) data;

            // This reads the saved position rather than mCurPos, so a spinner choice reaches the
            // list at the next refresh; the equals check skips setAdapter when the list already
            // uses that adapter.
            mAdapter = adapters[settingsStore.getInt(NotificationAlerts.KEY_APP_LIST_DATA_TYPE, 1)];
            if (!mAdapter.equals(appListView.getAdapter())) {
                appListView.setAdapter(mAdapter);
            }

            // The adapter receives the model in both the empty and the non-empty case, before
            // visibility is decided.
            mAdapter.setData(chartData);

            // set visibility of list or noData string
            if (!chartData.isEmpty()) {
                // Show the data
                showData();
            } else {
                noData();
            }

            // Hide the loading screen progress bar
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the chosen position and switches the model's mode, but leaves the list adapter alone;
     * refresh swaps it after the next query.
     */
    private final class DataTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Save the settings for the selection
            settingsStore.putInt(NotificationAlerts.KEY_APP_LIST_DATA_TYPE, position);

            PieChartData.Mode mode;

            // Time mode for the first position, data mode otherwise
            if (position != 0) {
                mode = PieChartData.Mode.DATA;
            } else {
                mode = PieChartData.Mode.TIME;
            }

            // Set the mode in the mData model
            ((PieChartData) mData).setMode(mode);
            // Only a change from the last seen position is reported, so repeated callbacks for the
            // same item are not counted.
            if (position != mCurPos) {
                Analytics.dataTypeChange.post();
                mCurPos = position;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reapplies the saved position to both the spinner and the list. The spinner selection may
     * call the listener, which writes the same value back and sets the matching mode.
     */
    public void updateDataType() {

        int position = settingsStore.getInt(NotificationAlerts.KEY_APP_LIST_DATA_TYPE, 1);

        // Set the selection for the spinner
        dataTypeSelector.setSelection(position);
        appListView.setAdapter(adapters[position]);
    }

    /**
     * Display the no data notification and hide the listview
     *
     */
    private void noData() {
        noData.setVisibility(View.VISIBLE);
        appListView.setVisibility(View.GONE);
    }

    /**
     * Display the listview and hide the no data notification
     *
     */
    private void showData() {
        noData.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
    }

    public int getTitleRes() {
        return AppResources.StringIds.app_list_title;
    }

    /**
     * Remembered so that onViewCreated can reapply a hiding request made before the views existed.
     */
    boolean hideTitle = false;

    public void hideTitle() {
        if (fragmentTitle != null) {
            fragmentTitle.setVisibility(View.INVISIBLE);
        }
        hideTitle = true;
    }
}
