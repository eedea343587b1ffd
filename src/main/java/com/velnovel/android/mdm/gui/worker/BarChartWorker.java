package com.velnovel.android.mdm.gui.worker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.gui.chart.ChartData;
import com.velnovel.android.mdm.gui.chart.DataModel;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.view.BarChartView;
import com.velnovel.android.mdm.gui.view.CircleView;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * Chart screen worker: a bar chart plus three toggles (wifi, home, roaming) whose states are saved
 * in the preferences.
 */
public class BarChartWorker implements Worker {

	private CircleView wifiIndicator;
	private CircleView homeIndicator;
	private CircleView roamingIndicator;
	private RelativeLayout wifiToggleLayout;
	private RelativeLayout homeToggleLayout;
	private RelativeLayout roamingToggleLayout;
	private TextView wifiText;
	private TextView homeText;
	private TextView roamingText;
	private TextView emptyText;
	private BarChartView barChart;
	
	/**
	 * Toggle state of the wifi entry, persisted in the preferences
	 */
	protected	boolean   		wifiEnabled;
	/**
	 * Toggle state of the roaming entry, persisted in the preferences
	 */
	protected 	boolean   		roamingEnabled;
	/**
	 * Toggle state of the home entry, persisted in the preferences
	 */
	protected 	boolean   		homeEnabled;
	
	/**
	 * SharedPreferences object containing user application preferences. 
	 */
	SharedPreferences prefs;
	
	/**
	 * SharedPreferences.Editor object used to edit and persist user preference values to the device.
	 */
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Parent {@link Activity} of this {@link Worker}. 
	 */
	protected Activity activity;
	
	/**
	 * Creates an OperatorBarChartWorker when that class is available, otherwise a plain BarChartWorker.
	 * @return	A new {@link BarChartWorker}.
	 */
	public static BarChartWorker createWorker() {
		BarChartWorker result = null;
		try {
			// If an OperatorBarChartWorker exists in this package, it replaces the default.
			final String className = BarChartWorker.class.getPackage().getName() + ".OperatorBarChartWorker";
			final Class<?> cls = Class.forName(className);
	
			result = (BarChartWorker) cls.newInstance();
		} catch (Exception e) { }
		
		if (result == null) {
			result = new BarChartWorker();
		}
		
		return result;		
	}

	/**
	 * Must run before update, showChart or any toggle, because it assigns the activity, the views
	 * and the preferences those use.
	 */
	public final View createView(
			Activity context,
			LayoutInflater inflater,
			ViewGroup container,
			SharedPreferences prefs,
			SharedPreferences.Editor prefsEditor) {
		activity = context;
		this.prefs = prefs;
		this.prefsEditor = prefsEditor;
		
		LinearLayout parent = (LinearLayout) inflater.inflate(AppResources.LayoutIds.bar_chart, container, false);
		
		emptyText = (TextView) parent.findViewById(AppResources.ViewIds.empty_text);
		CustomFonts.applyFont(emptyText);
		
		// Set up the bar chart
		barChart = new BarChartView(activity);
		LinearLayout.LayoutParams chartLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		chartLayoutParams.weight = 1f;
		// Height 0 with weight 1 makes the chart fill the leftover vertical space. Index 1 places
		// it right after the first child.
		parent.addView(barChart, 1, chartLayoutParams);
		
		// Acquire indicators for each network type to adjust
		wifiIndicator = 	(CircleView) parent.findViewById(AppResources.ViewIds.wifi_indicator);
		homeIndicator = 	(CircleView) parent.findViewById(AppResources.ViewIds.home_indicator);
		roamingIndicator = 	(CircleView) parent.findViewById(AppResources.ViewIds.roaming_indicator);
		
		Resources r = activity.getResources();
				
		// Set the colors
		wifiIndicator.setColor(r.getColor(AppResources.ColorIds.wifi_color));
		homeIndicator.setColor(r.getColor(AppResources.ColorIds.home_color));
		roamingIndicator.setColor(r.getColor(AppResources.ColorIds.roaming_color));
		
		// Get references to the views that need to be toggled and attach OnClickListeners 
		wifiToggleLayout = (RelativeLayout) parent.findViewById(AppResources.ViewIds.wifi_toggle);
		homeToggleLayout = (RelativeLayout) parent.findViewById(AppResources.ViewIds.home_toggle);
		roamingToggleLayout = (RelativeLayout) parent.findViewById(AppResources.ViewIds.roaming_toggle);
		
		wifiToggleLayout.setOnClickListener(new ToggleClickListener());
		homeToggleLayout.setOnClickListener(new ToggleClickListener());
		roamingToggleLayout.setOnClickListener(new ToggleClickListener());
		
		// Set the text view's typefaces
		
		wifiText = (TextView) parent.findViewById(AppResources.ViewIds.wifi_text);
		homeText = (TextView) parent.findViewById(AppResources.ViewIds.home_text);
		roamingText = (TextView) parent.findViewById(AppResources.ViewIds.roaming_text);
		

		CustomFonts.applyFont(wifiText);
		CustomFonts.applyFont(homeText);
		CustomFonts.applyFont(roamingText);
		
		TextView labelView = (TextView) parent.findViewById(AppResources.ViewIds.wifi_label);
		CustomFonts.applyFont(labelView);
		labelView = (TextView) parent.findViewById(AppResources.ViewIds.home_label);
		CustomFonts.applyFont(labelView);
		labelView = (TextView) parent.findViewById(AppResources.ViewIds.roaming_label);
		CustomFonts.applyFont(labelView);
		
		// Set the initial state of the toggle and update the display
	
		wifiEnabled = prefs.getBoolean(NotificationAlerts.PREF_WIFI_ENABLED, true);
		roamingEnabled = prefs.getBoolean(NotificationAlerts.PREF_ROAMING_ENABLED, false);
		homeEnabled = prefs.getBoolean(NotificationAlerts.PREF_HOME_ENABLED, true);
		
		// Each update call also writes its state back, so the defaults are persisted the first
		// time the view is created.
		updateWifiToggle();
		updateRoamingToggle();
		updateHomeToggle();
		return parent;
	}

	@Override
	public final void update(DataModel data) {
		// Null data is ignored, and the texts and chart keep their previous content.
		if (null != data) {
			final ChartData chartData = (ChartData)data;
			// Usage values are read on the calling thread. Only the view changes are posted to the
			// UI thread.
			final long wifi = chartData.getUsage(NetworkTypes.NetworkType.WIFI);
			final long home = chartData.getUsage(NetworkTypes.NetworkType.HOME);
			final long roaming = chartData.getUsage(NetworkTypes.NetworkType.ROAMING);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					wifiText.setText(DataFormatter.format(activity, wifi));
					homeText.setText(DataFormatter.format(activity, home));
					roamingText.setText(DataFormatter.format(activity, roaming));
					barChart.setChartData(chartData);
					
					showChart();
				}
			});
		}
	}

	/**
	 * Updates the displayed state of the 'wifi' toggle.
	 */
	protected final void updateWifiToggle() {
		if(wifiEnabled) {
			wifiIndicator.setFilled(true);
		} else {
			wifiIndicator.setFilled(false);
		}
		prefsEditor.putBoolean(NotificationAlerts.PREF_WIFI_ENABLED, wifiEnabled);
		// commit writes synchronously on every call, including the three calls made during view
		// creation.
		prefsEditor.commit();
	}

	/**
	 * Updates the displayed state of the 'roaming' toggle.
	 */
	protected final void updateRoamingToggle() {
		if(roamingEnabled) {
			roamingIndicator.setFilled(true);
		} else {
			roamingIndicator.setFilled(false);
		}
		prefsEditor.putBoolean(NotificationAlerts.PREF_ROAMING_ENABLED, roamingEnabled);
		prefsEditor.commit();
	}

	/**
	 * Updates the displayed state of the 'home' toggle.
	 */
	protected final void updateHomeToggle() {
		if(homeEnabled) {
			homeIndicator.setFilled(true);
		} else {
			homeIndicator.setFilled(false);
		}
		prefsEditor.putBoolean(NotificationAlerts.PREF_HOME_ENABLED, homeEnabled);
		prefsEditor.commit();
		
	}
	/**
	 * Our onClick implementation for any toggle buttons.
	 */
	private final class ToggleClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			final int id = v.getId();
			// Matched against the toggle layout IDs, because the listener is attached to those
			// layouts.
			if(id == AppResources.ViewIds.wifi_toggle) {
				wifiEnabled = !wifiEnabled;
				updateWifiToggle();
				
			} else if(id == AppResources.ViewIds.roaming_toggle) {
				roamingEnabled = !roamingEnabled;
				updateRoamingToggle();
			
			} else if(id == AppResources.ViewIds.home_toggle) {
				homeEnabled = !homeEnabled;
				updateHomeToggle();
			}
			// Tracked on every click, whether or not the ID matched a toggle.
			Analytics.tracker.post();
		}
	}
	
	@Override
	public final void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		barChart.setVisibility(View.GONE);
	}
	
	/**
	 * Requests the chart view to be made visible.
	 */
	public final void showChart() {
		// Shows the chart and always hides the empty text.
		emptyText.setVisibility(View.GONE);
		barChart.setVisibility(View.VISIBLE);
	}
}
