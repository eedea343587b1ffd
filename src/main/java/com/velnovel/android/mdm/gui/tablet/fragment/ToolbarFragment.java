/*
 * Drives the tablet toolbar that chooses which network area and which time span the usage screens
 * show. Four radio buttons pick the area through updateToolbar, which stores the area and the
 * per-area alert flags and can roll them back. Action bar navigation picks the granularity through
 * setGranularity, which aligns mSelectedTime and refreshes the date label; it uses tabs or a
 * drop-down list, chosen in onViewCreated. Mobile and roaming plan entries are built unattached,
 * and getPlanInfo adds or removes them as plans appear. Calls must run onCreate, onCreateView,
 * onViewCreated and then initialize, since the handler and the date label must exist first; the
 * initialized flag gates the analytics event posts.
 */
package com.velnovel.android.mdm.gui.tablet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.service.locator.ServiceProvider;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.DateRangeRepository;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.storage.AppPreferences;
import com.velnovel.android.mdm.gui.tablet.activity.TabletSettingsActivity;
import com.velnovel.android.mdm.gui.tablet.dialog.DialogStyler;
import com.velnovel.android.mdm.gui.tasks.BackgroundTask;
import com.velnovel.android.mdm.gui.factory.ScreenFactory;
import com.velnovel.android.mdm.gui.util.TapGuard;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ToolbarFragment extends AbstractMdmFragment {
	private static final String TAG = "ToolbarFragment";
	private static final String MONTH_FORMAT = "MMM,y";
	private static final String DAY_FORMAT = "d,MMM,y";
	private static final String HOUR_FORMAT = "h:mm d,MMM,y";

	/**
	 * Area buttons. In all-areas mode all four are checked at once, so only a click, not a check
	 * change, can leave that mode.
	 */
	RadioButton mobile, roaming, wifi, all;
	SharedPreferences settings;
	ModeHandler handler;
	SharedPreferences.Editor editor;
	TextView dateSelectorLabel;
	private ActionBar mActionBar;
	/**
	 * Hold ActionBar.Tab objects in tab mode and ToolbarItem objects in list mode; every cast on
	 * them relies on mActionBarMode matching the handler that created them.
	 */
	private Object mMobileTab, mRoamingTab;
	/**
	 * Cleared on pause and at the start of initialize, and set at its end; while it is false,
	 * granularity and area changes post no analytics data event.
	 */
	private boolean initialized = false;
	/**
	 * Static and replaced with a new guard on each resume; the share item runs only when isAllowed
	 * passes, and ShareScreenshotTask releases it after starting the chooser.
	 */
	private static TapGuard tapChecker;
	/**
	 * Set by the menu actions that open another screen over this one; read through getCovered.
	 */
	private boolean isCovered = false;
	/**
	 * True only while an area rollback runs, so the check-change listeners fired by
	 * selectToolbarItem do not re-enter updateToolbar and overwrite the restored state.
	 */
	private boolean restoringArea = false;
	/**
	 * Date last picked in the dialog; it seeds the dialog's initial date and is the base copied
	 * into mSelectedTime whenever the granularity changes.
	 */
	private BillingPeriod referenceTime = new BillingPeriod((byte) 0);
	/**
	 * Either ActionBar.NAVIGATION_MODE_TABS or a list mode; it decides which handler createHandler
	 * builds and how the plan entries are cast.
	 */
	int mActionBarMode;

	/**
	 * Upper-cased labels read once in onCreate; the navigation entries are built from them, so
	 * onCreate must run before setUpNavigation.
	 */
	String monthStr, weekStr, dayStr, planStr, mobilePlanStr, roamingPlanStr;
	ScreenFactory taskQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Cached here because both handlers and getPlanInfo change the navigation through this
		// field.
		mActionBar = getSherlockActivity().getSupportActionBar();

		monthStr = mResources.getString(AppResources.StringIds.monthLabel)
				.toUpperCase();
		weekStr = mResources.getString(AppResources.StringIds.weekLabel)
				.toUpperCase();
		dayStr = mResources.getString(AppResources.StringIds.dayLabel)
				.toUpperCase();
		planStr = mResources.getString(AppResources.StringIds.planLabel)
				.toUpperCase();
		mobilePlanStr = mResources.getString(
				AppResources.StringIds.mobilePlanLabel).toUpperCase();
		roamingPlanStr = mResources.getString(
				AppResources.StringIds.roamingPlanLabel).toUpperCase();

		// One preferences object and one editor are kept for the fragment's life; updateToolbar
		// and its rollback write the alert flags through this editor and commit each batch.
		settings = ((AppPreferences) settingsStore)
				.getPreferences();
		editor = settings.edit();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);

		// Fetched from the application as a component and used as the queue for the settings and
		// share tasks.
		taskQueue = (ScreenFactory) ((ServiceProvider) getActivity()
				.getApplication()).getComponent(ScreenFactory.class);

		mobile = (RadioButton) view
				.findViewById(AppResources.ViewIds.mobileRadio);
		roaming = (RadioButton) view
				.findViewById(AppResources.ViewIds.roamingRadio);
		wifi = (RadioButton) view.findViewById(AppResources.ViewIds.wifiRadio);
		all = (RadioButton) view.findViewById(AppResources.ViewIds.allRadio);

		// A check change counts only when a single area is already selected; in all-areas mode
		// every button is already checked, so the click listener below handles the tap instead.
		mobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton button,
					boolean checked) {
				if (checked && mArea != null) {
					updateToolbar(NetworkType.HOME);
				}
			}
		});
		// Covers the all-areas case: tapping an already checked button changes no check state, so
		// the click is what switches to the single area.
		mobile.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (mArea == null) {
					updateToolbar(NetworkType.HOME);
				}
			}

		});
		roaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton button,
					boolean checked) {
				if (checked && mArea != null) {
					updateToolbar(NetworkType.ROAMING);
				}
			}
		});
		roaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mArea == null) {
					updateToolbar(NetworkType.ROAMING);
				}
			}
		});

		wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton button,
					boolean checked) {
				if (checked && mArea != null) {
					updateToolbar(NetworkType.WIFI);
				}
			}
		});
		wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mArea == null) {
					updateToolbar(NetworkType.WIFI);
				}
			}
		});

		// The all button reacts to any check, whatever the current area, and updateToolbar(null)
		// turns on alerts for all three areas.
		all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton button,
					boolean checked) {
				if (checked)
					updateToolbar(null);
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// On a Startup.Version below 9.5, portrait layouts get the drop-down list; every other
		// case takes the default mode from resources.
		if (Startup.Version < 9.5
				&& mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mActionBarMode = ActionBar.NAVIGATION_MODE_LIST;
		} else {
			mActionBarMode = mResources
					.getInteger(AppResources.IntegerIds.defaultActionBarMode);
		}
		// The handler builds its navigation entries and the date selector right away, so
		// dateSelectorLabel exists before initialize or setGranularity touch it.
		this.handler = createHandler(mActionBarMode);
		handler.setUpNavigation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing clears the flag, so nothing posts data events until initialize runs again.
		initialized = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Button labels are reapplied, upper-cased, on each resume.
		mobile.setText(mResources
				.getString(AppResources.StringIds.mobileButtonLabel)
				.toUpperCase());
		roaming.setText(mResources
				.getString(AppResources.StringIds.roamingButtonLabel)
				.toUpperCase());
		wifi.setText(mResources
				.getString(AppResources.StringIds.wifiButtonLabel)
				.toUpperCase());
		all.setText(mResources
				.getString(AppResources.StringIds.allButtonLabel).toUpperCase());

		// The static guard is replaced on each resume, so its state does not carry over from
		// before the pause.
		tapChecker = new TapGuard();

	}

	/**
	 * Syncs the plan entries, aligns the selected time to the current granularity, redraws the
	 * area buttons and selects the matching navigation entry, all with initialized false. None of
	 * these steps posts a data event; only changes made afterwards are reported.
	 */
	public void initialize() {
		initialized = false;
		getPlanInfo();
		// Runs after getPlanInfo, so a plan granularity whose plan has vanished falls back to
		// MONTH.
		setGranularity(mGranularity);
		selectToolbarItem();
		handler.selectGranularity(mGranularity, mActionBar);
		initialized = true;
	}

	/**
	 * Compares freshly read plans with the cached ones and attaches or detaches a plan entry only
	 * when its plan appears or disappears, so no entry is added twice. Example: a home plan now
	 * exists and mMobilePlan was null, so the mobile entry is added unselected; if both are
	 * non-null, nothing moves. Afterwards the cache holds the fresh plans.
	 */
	private void getPlanInfo() throws NullPointerException {
		// Show the plan tabs only for the network types that have a plan
		Plan homePlan = PlanController.getPlan(mResolver, NetworkType.HOME,
				false);
		Plan roamingPlan = PlanController.getPlan(mResolver,
				NetworkType.ROAMING, false);

		// With no roaming plan, the mobile entry shows only the plan label; otherwise it shows the
		// mobile plan label, to set it apart from the roaming entry.
		if (roamingPlan == null) {
			if (mActionBarMode == ActionBar.NAVIGATION_MODE_TABS) {
				((ActionBar.Tab) mMobileTab).setText(planStr);
			} else {
				((ToolbarItem) mMobileTab).label = planStr;
			}
		} else {
			if (mActionBarMode == ActionBar.NAVIGATION_MODE_TABS) {
				((ActionBar.Tab) mMobileTab).setText(mobilePlanStr);
			} else {
				((ToolbarItem) mMobileTab).label = mobilePlanStr;
			}
		}

		if (homePlan == null && mMobilePlan != null) {
			if (mActionBarMode == ActionBar.NAVIGATION_MODE_TABS) {
				// In list mode the handler is always a ListModeHandler, since createHandler builds
				// one for every mode other than tabs.
				mActionBar.removeTab((ActionBar.Tab) mMobileTab);
			} else {
				((ListModeHandler) handler).remove((ToolbarItem) mMobileTab);
			}
		} else if (homePlan != null && mMobilePlan == null) {
			if (mActionBarMode == ActionBar.NAVIGATION_MODE_TABS) {
				mActionBar.addTab((ActionBar.Tab) mMobileTab, false);
			} else {
				((ListModeHandler) handler).add((ToolbarItem) mMobileTab);
			}
		}

		if (roamingPlan == null && mRoamingPlan != null) {
			if (mActionBarMode == ActionBar.NAVIGATION_MODE_TABS) {
				mActionBar.removeTab((ActionBar.Tab) mRoamingTab);
			} else {
				((ListModeHandler) handler).remove((ToolbarItem) mRoamingTab);
			}
		} else if (roamingPlan != null && mRoamingPlan == null) {
			if (mActionBarMode == ActionBar.NAVIGATION_MODE_TABS) {
				mActionBar.addTab((ActionBar.Tab) mRoamingTab, false);
			} else {
				((ListModeHandler) handler).add((ToolbarItem) mRoamingTab);
			}
		}

		mMobilePlan = homePlan;
		mRoamingPlan = roamingPlan;
	}

	/**
	 * setChecked is skipped when the state already matches, so no check-change listener fires
	 * needlessly. A button gets the active color only when it is selected and either a single area
	 * is chosen or it is the all button. In all-areas mode all four are checked, but only the all
	 * button is colored active.
	 */
	private void setInterfaceButton(RadioButton button, boolean isSelected) {
		if (isSelected != button.isChecked()) {
			button.setChecked(isSelected);
		}

		if (isSelected && (mArea != null || button == all)) {
			button.setTextColor(mResources
					.getColor(AppResources.ColorIds.colorActive));
		} else {
			button.setTextColor(mResources
					.getColor(AppResources.ColorIds.colorInactive));
		}
	}

	/**
	 * Mirrors mArea on the buttons; with null, every button is checked, the all button first.
	 */
	public void selectToolbarItem() {
		if (mArea == null) {
			setInterfaceButton(all, true);
			setInterfaceButton(mobile, true);
			setInterfaceButton(roaming, true);
			setInterfaceButton(wifi, true);
		} else {
			switch (mArea) {
			case HOME:
				setInterfaceButton(mobile, true);
				setInterfaceButton(all, false);
				setInterfaceButton(roaming, false);
				setInterfaceButton(wifi, false);
				break;
			case ROAMING:
				setInterfaceButton(roaming, true);
				setInterfaceButton(all, false);
				setInterfaceButton(mobile, false);
				setInterfaceButton(wifi, false);
				break;
			case WIFI:
				setInterfaceButton(wifi, true);
				setInterfaceButton(all, false);
				setInterfaceButton(mobile, false);
				setInterfaceButton(roaming, false);
				break;
			}
		}
	}

	/**
	 * Tab navigation. The mobile and roaming tabs are built here but left for getPlanInfo to
	 * attach, while the month, week and day tabs are added unselected.
	 */
	private final class TabModeHandler implements ActionBar.TabListener,
			ModeHandler {

		@Override
		public void setUpNavigation() {
			// The mask in setDisplayOptions clears only the title flag and leaves the other
			// display options as they are.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			mActionBar
					.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

			mMobileTab = mActionBar
					.newTab()
					.setText(mobilePlanStr)
					.setTag(Granularity.MOBILE)
					.setTabListener(this);

			mRoamingTab = mActionBar
					.newTab()
					.setText(roamingPlanStr)
					.setTag(Granularity.ROAMING)
					.setTabListener(this);

			mActionBar
					.addTab(mActionBar.newTab().setText(monthStr)
							.setTag(Granularity.MONTH).setTabListener(this),
							false);
			mActionBar.addTab(mActionBar.newTab().setText(weekStr)
					.setTag(Granularity.WEEK).setTabListener(this), false);
			mActionBar.addTab(mActionBar.newTab().setText(dayStr)
					.setTag(Granularity.DAY).setTabListener(this), false);

			initDateSelector();
		}

		/**
		 * Does nothing for a null granularity or when the selected tab already has it; otherwise
		 * it selects each tab tagged with it, which fires onTabSelected.
		 */
		@Override
		public void selectGranularity(Granularity granularity,
				ActionBar actionBar) {
			final ActionBar.Tab selectedTab = actionBar.getSelectedTab();

			if (granularity != null
					&& (selectedTab == null || !granularity
							.equals(selectedTab.getTag()))) {
				final int tabs = actionBar.getTabCount();
				for (int i = 0; i < tabs; i++) {
					final ActionBar.Tab tab = actionBar.getTabAt(i);
					if (granularity.equals(tab.getTag())) {
						actionBar.selectTab(tab);
					}
				}
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The previous granularity is captured before the check, so cancelling the plan
			// warning can move the selection back to it.
			final Granularity tabGranularity = (Granularity) tab.getTag();
			final Granularity previousGranularity = mGranularity;

			final Runnable restore = new Runnable() {
				@Override
				public void run() {
					handler.selectGranularity(previousGranularity, mActionBar);
				}
			};

			// A plan tab without a plan shows the warning and leaves mGranularity unchanged; any
			// other tab persists and applies the new granularity.
			if (checkToolbarState(tabGranularity, restore)) {
				updateState(tabGranularity);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	public void setCovered(boolean covered) {
		isCovered = covered;
	}

	public boolean getCovered() {
		return isCovered;
	}

	/**
	 * Adds a "Main Menu" submenu that is always shown as an action, and fills it from the second
	 * menu resource.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(AppResources.MenuIds.toolbarMenu, menu);
		SubMenu subMenu = menu.addSubMenu("Main Menu");
		MenuItem subMenuItem = subMenu.getItem();

		subMenu.setHeaderIcon(AppResources.DrawableIds.headerIconAlt);
		subMenu.setHeaderIcon(AppResources.DrawableIds.headerIcon);
		subMenuItem.setIcon(AppResources.DrawableIds.headerIcon);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		inflater.inflate(AppResources.MenuIds.subMenu, subMenu);
	}

	/**
	 * Each recognised item marks the fragment covered before opening its screen. The share item
	 * does so only when the tap guard allows it, and the guard is released when the share task
	 * completes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		boolean handled = true;

		if (id == AppResources.ViewIds.marketItem) {
			setCovered(true);

			final String appPackageName = getActivity().getPackageName();
			// Opens a view intent for this app's package page without keeping it in the history.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
			getActivity().overridePendingTransition(
					AppResources.AnimIds.enterAnim,
					AppResources.AnimIds.exitAnim);
		} else if (id == AppResources.ViewIds.settingsItem) {
			setCovered(true);
			// The settings screen is started through the task queue by OpenSettingsTask, not
			// directly.
			taskQueue.submit(new OpenSettingsTask());
		} else if (id == AppResources.ViewIds.usageItem) {
			setCovered(true);
			DataFormatter.showUsage(getActivity());
		} else if (id == AppResources.ViewIds.shareItem) {
			if (tapChecker.isAllowed()) {
				setCovered(true);
				taskQueue.submit(new ShareScreenshotTask(getActivity()));
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Switches the chosen area. Example: with mArea HOME and a tap on roaming, the stored flags
	 * become home false, roaming true and wifi false, and the area key becomes the ordinal of
	 * ROAMING. The previous stored flags are kept for the rollback.
	 */
	public void updateToolbar(NetworkType area) {
		// Returns at once while a rollback redraws the buttons, whose check changes would
		// otherwise call back in here.
		if (restoringArea) {
			return;
		}
		boolean canSetHomeAlerts = true;
		boolean canSetRoamingAlerts = true;
		boolean canSetWifiAlerts = true;

		// Null means the all button, which enables alerts for every area; the default branch turns
		// off all three.
		if (area == null) {
			// All tab was selected
			canSetHomeAlerts = canSetRoamingAlerts = canSetWifiAlerts = true;
		} else {
			switch (area) {
			case HOME:
				canSetHomeAlerts = true;
				canSetRoamingAlerts = false;
				canSetWifiAlerts = false;
				break;
			case ROAMING:
				canSetHomeAlerts = false;
				canSetRoamingAlerts = true;
				canSetWifiAlerts = false;
				break;
			case WIFI:
				canSetHomeAlerts = false;
				canSetRoamingAlerts = false;
				canSetWifiAlerts = true;
				break;
			default:
				canSetHomeAlerts = false;
				canSetRoamingAlerts = false;
				canSetWifiAlerts = false;
				break;
			}
		}

		// The old flags are read before they are overwritten; a missing key defaults to true for
		// the current area, or for every area when none is set.
		final boolean previousHomeAlerts = settings.getBoolean(NotificationAlerts.homeKey,
				mArea == null || mArea == NetworkType.HOME);
		final boolean previousRoamingAlerts = settings.getBoolean(NotificationAlerts.roamingKey,
				mArea == null || mArea == NetworkType.ROAMING);
		final boolean previousWifiAlerts = settings.getBoolean(NotificationAlerts.wifiKey,
				mArea == null || mArea == NetworkType.WIFI);

		editor.putBoolean(NotificationAlerts.homeKey, canSetHomeAlerts);
		editor.putBoolean(NotificationAlerts.roamingKey,
				canSetRoamingAlerts);
		editor.putBoolean(NotificationAlerts.wifiKey, canSetWifiAlerts);
		editor.commit();

		final NetworkType previousArea = mArea;

		mArea = area;
		if (mArea == null) {
			// -1 stores the all-areas choice; a single area is stored by its ordinal.
			settingsStore.putInt("_prefs_key_area", -1);
		} else {
			settingsStore.putInt("_prefs_key_area", mArea.ordinal());
		}

		// Runs only if the plan warning is cancelled. It restores the previous area and alert
		// settings, writes the area back to storage, redraws the buttons and refreshes the data.
		final Runnable restore = new Runnable() {
			@Override
			public void run() {
				restoringArea = true;
				mArea = previousArea;
				editor.putBoolean(NotificationAlerts.homeKey, previousHomeAlerts);
				editor.putBoolean(NotificationAlerts.roamingKey, previousRoamingAlerts);
				editor.putBoolean(NotificationAlerts.wifiKey, previousWifiAlerts);
				editor.commit();
				if (previousArea == null) {
					settingsStore.putInt("_prefs_key_area", -1);
				} else {
					settingsStore.putInt("_prefs_key_area",
							previousArea.ordinal());
				}

				selectToolbarItem();
				restoringArea = false;
				if (initialized) {
					Analytics.dataEvents.post();
				}
			}
		};

		// Only a MOBILE or ROAMING granularity without a plan shows the warning, and its cancel
		// button runs restore. The post below happens whatever the dialog's outcome.
		checkToolbarState(mGranularity, restore);
		if(initialized){
			Analytics.dataEvents.post();
		}
	}

	@Override
	protected int getRootContextView() {
		return AppResources.LayoutIds.toolbarLayout;
	}

	/**
	 * Opens a date picker seeded from referenceTime and bounded by setMaxMinDate. The chosen date
	 * is stored at hour 23, then setGranularity aligns it to the start of the current period.
	 * Example: picking 17 March in MONTH mode gives 23:00 on 17 March, which then becomes day 1 at
	 * hour 0.
	 */
	@SuppressLint("NewApi")
	private void onDateSelectorClick(View view) {
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year, int month,
							int day) {
						mSelectedTime = new BillingPeriod((byte) 0);

						mSelectedTime.setYear(year);
						mSelectedTime.setMonth(month);
						mSelectedTime.setDay(day);
						mSelectedTime.setHour(23);

						mSelectedTime.toString();
						// referenceTime copies the picked moment, so later granularity switches
						// and the next dialog start from this date.
						referenceTime = new BillingPeriod(
								mSelectedTime.toMillis());
						setGranularity(mGranularity);
					}
				}, referenceTime.getYear(), referenceTime.getMonth(),
				referenceTime.getDay());

		setMaxMinDate(datePickerDialog.getDatePicker());

		// Only MONTH styles the dialog. WEEK sets its title and continues into the shared show,
		// and DAY and the plan granularities show the dialog as built.
		switch (mGranularity) {
		case MONTH:
			datePickerDialog.setTitle(mResources
					.getString(AppResources.StringIds.monthDialogTitle));
			DialogStyler.style(datePickerDialog);
			datePickerDialog.show();
			break;
		case WEEK:
			datePickerDialog.setTitle(AppResources.StringIds.weekDialogTitle);
		case DAY:
		case MOBILE:
		case ROAMING:
			datePickerDialog.show();
			break;
		}
	}

	/**
	 * Walks the view tree recursively and sets each EditText it finds to the TYPE_NULL input type.
	 */
	private void setDisabledTextViews(ViewGroup parent) {
		final int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child)
						.setInputType(android.text.InputType.TYPE_NULL);
			} else if (child instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) child);
			}
		}
	}

	/**
	 * The lower bound is the earliest stored date for the current area, or a default BillingPeriod
	 * when nothing is stored; the upper bound is the current time. When both fall in the same
	 * month and year, the calendar view is hidden.
	 */
	@SuppressLint("NewApi")
	public void setMaxMinDate(DatePicker datePicker) {
		BillingPeriod time = DateRangeRepository.getEarliest(mResolver, mArea);
		GregorianCalendar now;

		if (time == null) {
			time = new BillingPeriod();
		}

		final GregorianCalendar calendar = new GregorianCalendar(time.getYear(), time.getMonth(),
				time.getDay());

		datePicker.setMinDate(calendar.getTimeInMillis());
		now = new GregorianCalendar();

		datePicker.setMaxDate(now.getTimeInMillis());
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH))
			datePicker.setCalendarViewShown(false);
	}

	/**
	 * Requesting a plan granularity with no cached plan falls back to MONTH and stores that
	 * choice. Because mGranularity is already MONTH in that path, the reset below is skipped and
	 * the selected time is aligned as it stands.
	 */
	public void setGranularity(Granularity granularity) {
		if (granularity == Granularity.MOBILE && mMobilePlan == null
				|| granularity == Granularity.ROAMING && mRoamingPlan == null) {
			granularity = mGranularity = Granularity.MONTH;
			settingsStore.putInt("_prefs_key_granularity",
					granularity.ordinal());
		}

		// Reset the selected time when the granularity changes
		if (mGranularity != granularity) {
			mSelectedTime = new BillingPeriod(referenceTime.toMillis());
		}

		switch (granularity) {
		case DAY:
			mSelectedTime.setToDayStart();
			break;
		// For plan periods, the time is cleared, aligned by PlanController to the plan's start
		// date and interval, normalized, and set to hour 0; without a plan it is left as is.
		case MOBILE:
		case ROAMING:
			final Plan plan = (granularity == Granularity.MOBILE ? mMobilePlan
					: mRoamingPlan);
			if (plan != null) {
				mSelectedTime.clearTime();

				mSelectedTime = PlanController.alignToPlan(mSelectedTime,
						plan.getStartDate(), plan.getIntervalType(),
						plan.getIntervalHours());
				mSelectedTime.normalize();
				mSelectedTime.setHour(0);
			}
			break;
		case MONTH:
			mSelectedTime.setDay(1);
			mSelectedTime.setHour(0);
			break;
		case WEEK:
			mSelectedTime.setToWeekStart();
			break;
		}
		// mGranularity is updated only after alignment, since the reset check above compares
		// against the old value.
		mGranularity = granularity;

		updateDateSelector();
	}

	/**
	 * The label is built from the granularity, the selected time and both plans, so it must be
	 * refreshed after any of them changes.
	 */
	private void updateDateSelector() {
		final CharSequence label = DataFormatter.formatLabel(mResources,
				mGranularity, mSelectedTime, mMobilePlan, mRoamingPlan);
		dateSelectorLabel.setText(label);
		if (initialized) {
			Analytics.dataEvents.post();
		}
	}

	/**
	 * Cancel runs onCancel when one is given. The positive button opens the tablet settings screen
	 * with settings choice 1 and, when an area is known, its ordinal, without keeping it in the
	 * history.
	 */
	private void showWarn(final NetworkType area, final Runnable onCancel) {
		new AlertDialog.Builder(getActivity())
				.setTitle(
						area == NetworkType.HOME ? AppResources.StringIds.homeWarnTitle
								: AppResources.StringIds.otherWarnTitle)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (onCancel != null) {
									onCancel.run();
								}
							}
						})
				.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										TabletSettingsActivity.class);
								Bundle bundle = new Bundle();

								bundle.putInt("_key_settings_choice", 1);

								if (area != null) {
									bundle.putInt("area", area.ordinal());
								}
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								getActivity().startActivity(intent);
							}
						}).show();
	}

	/**
	 * Returns true for any non-plan granularity. For MOBILE or ROAMING it uses the cached plan,
	 * and when that is absent it re-reads the plan through the activity's content resolver and
	 * caches the result. If there is still no plan, it shows the warning and returns false.
	 */
	private boolean checkToolbarState(Granularity granularity, Runnable onCancel) {
		Plan plan = null;
		NetworkType area = null;

		if (granularity == Granularity.MOBILE) {
			plan = mMobilePlan;
			area = NetworkType.HOME;

			if (plan == null) {
				final ContentResolver resolver = getActivity()
						.getContentResolver();
				plan = PlanController.getPlan(resolver, NetworkType.HOME,
						false);
				mMobilePlan = plan;
			}

		} else if (granularity == Granularity.ROAMING) {
			plan = mRoamingPlan;
			area = NetworkType.ROAMING;

			if (plan == null) {
				final ContentResolver resolver = getActivity()
						.getContentResolver();
				plan = PlanController.getPlan(resolver, NetworkType.ROAMING,
						false);
				mRoamingPlan = plan;
			}
		} else {
			return true;
		}

		if (plan == null) {
			showWarn(area, onCancel);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Persists and applies the granularity only when it differs, so re-selecting the current entry
	 * does no work.
	 */
	private void updateState(Granularity granularity) {
		if (granularity != null && !granularity.equals(mGranularity)) {
			settingsStore.putInt("_prefs_key_granularity",
					granularity.ordinal());
			setGranularity(granularity);
		}
	}

	/**
	 * Both handlers call this from setUpNavigation; it sets dateSelectorLabel, which
	 * updateDateSelector needs.
	 */
	private void initDateSelector() {

		View customNav = View.inflate(getActivity(),
				AppResources.LayoutIds.dateSelectorLayout, null);

		dateSelectorLabel = (TextView) customNav
				.findViewById(AppResources.ViewIds.dateLabel);

		View selectButton = customNav
				.findViewById(AppResources.ViewIds.dateSelectorButton);

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateSelectorClick(v);
			}
		});

		mActionBar.setCustomView(customNav);
		mActionBar.setDisplayShowCustomEnabled(true);

	}

	/**
	 * Lets the fragment drive tab and list navigation the same way; createHandler picks the
	 * implementation.
	 */
	interface ModeHandler {
		void setUpNavigation();

		void selectGranularity(Granularity granularity, ActionBar actionBar);
	}

	/**
	 * Drop-down entry. ArrayAdapter shows toString, so changing label, as getPlanInfo does,
	 * renames the entry.
	 */
	static final class ToolbarItem {
		public final Granularity granularity;
		public CharSequence label;

		ToolbarItem(Granularity granularity, CharSequence label) {
			this.granularity = granularity;
			this.label = label;
		}

		@Override
		public final String toString() {
			return label.toString();
		}
	}

	/**
	 * List navigation. The adapter starts with month, week and day, and the plan items are created
	 * unattached in mMobileTab and mRoamingTab for getPlanInfo to add.
	 */
	private final class ListModeHandler extends ArrayAdapter<ToolbarItem>
			implements ActionBar.OnNavigationListener, ModeHandler {
		@SuppressLint("NewApi")
		public ListModeHandler() {
			super(getActivity(), AppResources.LayoutIds.navigationItemLayout);

			addAll(new ArrayList<ToolbarItem>(Arrays.asList(
					new ToolbarItem(Granularity.MONTH, monthStr),
					new ToolbarItem(Granularity.WEEK, weekStr),
					new ToolbarItem(Granularity.DAY, dayStr))));

			mMobileTab = new ToolbarItem(Granularity.MOBILE, mobilePlanStr);
			mRoamingTab = new ToolbarItem(Granularity.ROAMING, roamingPlanStr);

			setDropDownViewResource(AppResources.LayoutIds.dropDownItemLayout);
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			((TextView) view).setTextSize(12);
			return view;
		}

		/**
		 * Drop-down rows use the active color for the currently selected index and the dropdown
		 * inactive color otherwise.
		 */
		public final View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			final View view = super.getDropDownView(position, convertView,
					parent);
			((TextView) view).setTextSize(12);
			if (position == mActionBar.getSelectedNavigationIndex()) {
				((TextView) view).setTextColor(mResources
						.getColor(AppResources.ColorIds.colorActive));
			} else {
				((TextView) view)
						.setTextColor(mResources
								.getColor(AppResources.ColorIds.colorDropdownInactive));
			}
			return view;
		}

		@Override
		public void setUpNavigation() {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			mActionBar.setDisplayOptions(0,
					ActionBar.DISPLAY_SHOW_TITLE);
			mActionBar.setListNavigationCallbacks(this, this);

			initDateSelector();
			// Unlike the tab handler, this one selects the current granularity right away.
			selectGranularity(mGranularity, mActionBar);
		}

		/**
		 * Selects only the first matching item, and only when it is not already selected, since
		 * setSelectedNavigationItem fires onNavigationItemSelected.
		 */
		@Override
		public void selectGranularity(Granularity granularity,
				ActionBar actionBar) {
			if (granularity != null) {
				final int items = getCount();
				for (int i = 0; i < items; i++) {
					final ToolbarItem item = getItem(i);

					if (granularity.equals(item.granularity)) {
						if (i != actionBar.getSelectedNavigationIndex()) {
							actionBar.setSelectedNavigationItem(i);
						}
						break;
					}
				}
			}
		}

		/**
		 * There is no plan check here: a plan item without a plan is handled by setGranularity
		 * falling back to MONTH. Returns true only when the granularity changed.
		 */
		@Override
		public final boolean onNavigationItemSelected(int itemPosition,
				long itemId) {
			final ToolbarItem item = getItem(itemPosition);
			final Granularity tabGranularity = item.granularity;

			if (tabGranularity != null
					&& !tabGranularity.equals(mGranularity)) {
				settingsStore.putInt("_prefs_key_granularity",
						tabGranularity.ordinal());
				setGranularity(tabGranularity);
				return true;
			}
			return false;
		}
	}

	/**
	 * Any mode other than tabs yields the list handler.
	 */
	ModeHandler createHandler(int actionBarMode) {
		switch (actionBarMode) {
		case ActionBar.NAVIGATION_MODE_TABS:
			return new TabModeHandler();
		case ActionBar.NAVIGATION_MODE_LIST:
		default:
			return new ListModeHandler();
		}
	}

	/**
	 * runInBackground does no work. The intent is built at construction and started in
	 * onTaskComplete with the same transition as the market item.
	 */
	private final class OpenSettingsTask extends BackgroundTask {
		private final Intent mIntent;
		
		public OpenSettingsTask() {
			final Intent intent = new Intent(getActivity(),
					TabletSettingsActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			
			mIntent = intent;
		}
		
		@Override
		protected Object runInBackground() throws InterruptedException {
			return null;
		}

		@Override
		protected void onTaskComplete(){
			startActivity(mIntent);
			getActivity().overridePendingTransition(
					AppResources.AnimIds.enterAnim,
					AppResources.AnimIds.exitAnim);
		}
	}

	/**
	 * Static, so it holds the activity passed in rather than the fragment. saveScreenshot opens an
	 * output file on external storage, and onTaskComplete draws the content view into it and
	 * starts a share chooser: with the image when it was written, with text only otherwise.
	 */
	private static final class ShareScreenshotTask extends BackgroundTask {

        private final Activity	activity;
        private FileOutputStream output      = null;
        private File		     screenshotFile = null;

        public ShareScreenshotTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Object runInBackground() throws InterruptedException {
            return saveScreenshot();
        }

        @Override
        protected void onTaskComplete(){
        	boolean success = false;
            // output is null when storage was not writable or the file could not be opened; then
            // no image is drawn.
            if (output != null) {
            	final FileOutputStream output = this.output;
            	
                success = drawAppScreen(activity.findViewById(android.R.id.content))
                		.compress(Bitmap.CompressFormat.PNG, 100, output);
                // A failed close is ignored, and success keeps the result of compress.
                try {
                    output.close();
                } catch (IOException e) {
                    // The written data stays as it is
                }
            }

            final Resources resources = activity.getResources();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // The image is attached only when compression reported success and a file was created,
            // and it is referred to by a file URI.
            final boolean hasScreenshot = (success && screenshotFile != null);

            if (hasScreenshot) {
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + screenshotFile.toString()));
            } else {
                intent.setType("text/plain");
            }

            intent.putExtra(	Intent.EXTRA_SUBJECT,
                                resources.getString(AppResources.StringIds.shareSubject));
            intent.putExtra(	Intent.EXTRA_TEXT,
                                resources.getString(AppResources.StringIds.shareText));

            activity.startActivity(Intent.createChooser( intent,
                                                        resources.getString(AppResources.StringIds.shareChooserTitle) ));

            // Released at the end so the share item can run again.
            tapChecker.release();
        }

        /**
         * Copies the view's drawing cache into a new bitmap before the cache is turned off.
         */
        private Bitmap drawAppScreen(View view) {
            view.setDrawingCacheEnabled(true);

            final Bitmap result = Bitmap.createBitmap(view.getDrawingCache());

            view.setDrawingCacheEnabled(false);
            return result;
        }

        /**
         * Creates mdm/screenshot on external storage when it is missing and opens a file named by
         * the current time in milliseconds. It returns null; the open stream and the file reach
         * onTaskComplete through the fields.
         */
        private Void saveScreenshot() throws InterruptedException {
            final File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {
                // Create a folder for our screenshot
                final File dir = new File(sdCard, "mdm/screenshot");

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Create a file
                screenshotFile = new File(dir, System.currentTimeMillis() + ".png");
                try {
                    output = new FileOutputStream(screenshotFile);
                } catch (FileNotFoundException e) {
                    // There was an issue saving the screenshot file
                    output = null;
                }
            }
            
            return null;
        }
    }

}
