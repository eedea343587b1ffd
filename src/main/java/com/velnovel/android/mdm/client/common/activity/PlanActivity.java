package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.hibernation.Logger;
import app.dataplan.ui.MyPlansFragment;
import app.phoenix.NavigationDrawer;
import app.plan.view.PlanHost;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.OnBoardingSeries;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.VelraNexWarningDialog;
import com.velnovel.android.mdm.client.common.dialog.SimpleDialog;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPinRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;
import com.velnovel.android.mdm.service.entities.UsageResponseTypeEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import plans.Plan;

/**
 * The {@link PlanActivity} lets users manage their Mobile and Roaming plans. It hosts the
 * {@link MyPlansFragment} and a {@link NavigationDrawer}, and handles some of the Shared Plan
 * logic (ex: syncing, leaving the group, pin updates).
 */
public class PlanActivity extends UsageViewBaseActivity implements PlanHost
{
	/** Mobile plan view data source */
	public Plan mobilePlan;
	/** Usage value for the Mobile plan, including its adjustment.*/
	public long mobileUsage;

	/** Roaming plan view data source */
	public Plan roamingPlan;
	/** Usage value for the Roaming plan, including its adjustment.*/
	public long roamingUsage;

	public NavigationDrawer drawerToggle;

	/** displays and handles interaction for adding plans. */
	public MyPlansFragment fabFragment;

	/**
	 * Whether the Roaming Warning was suppressed by the user
	 */
	public boolean roamingWarningSuppressed = false;
	
	/** Indicates that the Roaming Warning dialog was already answered */
	public boolean roamingWarningShown = false;

	/** Plan to clear once the user confirms the Clear Plan dialog.
	 *  See: {@link PlanActivity#onDialogNegative(AppDialog)}
	 */
	public Plan pendingClearPlan;

	/** Number of devices a shared plan has configured */
	public int sharedDeviceCount;
	/** true when the user is managing plans */
	public boolean editMode;
	
	/** true when the activity was started to create a new plan */
	public boolean newPlanRequested;
	/** true when the MyPlansFragment has been added */
	public boolean fragmentAdded;
	
	/** true when this activity is launched for the very first time; indicates MyPlans should be opened*/
	public boolean firstTimeFab;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drawer);
		
		// inflate the empty container view
        final View emptyFragmentContainer = getLayoutInflater().inflate(R.layout.phone_layout_empty, null);
        
		// add this View to the ViewGroup
        ViewGroup toAddTo = findViewById(R.id.content_container);
        toAddTo.addView(emptyFragmentContainer, 0);
		
		drawerToggle = new NavigationDrawer(this, R.string.Title_MyPlans);
		drawerToggle.setDrawerEnabled(true);

		Intent intent = getIntent();
		if ((intent != null))
		{
			// The extra is removed after reading so it is acted on only once for this intent.
			newPlanRequested = intent.getBooleanExtra("intent.new.plan", false);
			intent.removeExtra("intent.new.plan");
		}
		// This defaults to true on the very first launch. onComplete clears it once the plans
		// fragment has been added.
		firstTimeFab = prefs.getBoolean("first_time_auto_open_fab", true);
	}

	@Override
	public final void onComplete()
	{
		// The drawer stays disabled while editing. The fragment is added only on the first
		// onComplete; later calls just run the base logic.
		drawerToggle.setDrawerEnabled(!editMode);
		super.onComplete();
		
		if (!fragmentAdded)
		{
			boolean autoSelect;
			// The fragment is told to open automatically on the first launch or when a new plan
			// was requested.
			if (firstTimeFab || newPlanRequested)
			{
				autoSelect = true;
			}
			else
			{
				autoSelect = false;
			}
			MyPlansFragment fragment = new MyPlansFragment();
			Bundle args = new Bundle();
			args.putBoolean("extra.auto.open.fab", autoSelect);
			fragment.setArguments(args);
			// host is static, so it points at whichever PlanActivity added its fragment last.
			MyPlansFragment.host = this;
			fabFragment = fragment;
			newPlanRequested = false;
			if (firstTimeFab)
			{
				// commit() writes synchronously, so the flag is stored before this method
				// continues.
				prefsEditor.putBoolean("first_time_auto_open_fab", false).commit();
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fabFragment);
			ft.commit();
			
			// don't add auxiliary fragment again
			fragmentAdded = true;	
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		drawerToggle.refreshMenu();
	}

	@Override
	public final void onBackPressed()
	{
		// A back press first collapses an expanded plans fragment and is consumed. Only otherwise
		// is it passed on to the base class.
		if (fabFragment != null)
		{
			boolean handled;
			if (fabFragment.fabMenuOpen)
			{
				fabFragment.closeFabMenu();
				handled = true;
			}
			else
			{
				handled = false;
			}
			if (handled)
			{
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// In edit mode every item, including home, is ignored and reported as not handled.
		if (item.getItemId() == android.R.id.home && !editMode)
		{
			return super.onOptionsItemSelected(item);
		}
		return false;
	}

	/**
	* Determines if the Roaming Warning dialog is eligible to be shown. It must not have been
	* suppressed and the phone must be in Roaming mode.
	*/
	public final boolean shouldShowRoamingWarning()
	{
		// The service is asked synchronously on each call. Once the user accepts the warning, this
		// returns false for the rest of this activity.
		return !roamingWarningSuppressed && controller.syncIsPhoneInRoamingOnly();
	}

	/**
	* Get the appropriate {@link PlanConfig} for the given {@link PlanModeTypeEnum}.
	* @return the associated Plan or <code>null</code>
	*/
	public final Plan getPlanForMode(PlanModeTypeEnum planMode)
	{
		// A null mode throws NullPointerException from the switch. Modes other than Mobile and
		// Roaming log a warning and return null.
		switch (planMode)
		{
			case Mobile :
				return mobilePlan;
			case Roaming :
				return roamingPlan;
			default:
				Logger.warn(PlanActivity.class.getSimpleName(), "Unexpected PlanConfig requested");
		}
		return null;
	}

	/**
	 * Get the total usage of the plan for the given mode.
	 * @return usage or 0
	 */ 
	public final long getPlanUsageForMode(PlanModeTypeEnum planMode)
	{
		// This uses the same mapping as getPlanForMode, but unknown modes return 0 without
		// logging.
		switch (planMode)
		{
			case Mobile :
				return mobileUsage;
			case Roaming :
				return roamingUsage;
			default:
				break;
		}
		return 0;
	}

	@Override
	public final void onDialogNegative(AppDialog dialog)
	{
		switch (dialog.getDialogType())
		{
			// A negative answer is what confirms the clear. The field is cleared after the
			// request, so the plan is reset only once. Loading stays on until refreshUsageSeries
			// ends it.
			case ClearPlanConfirmationDialog:
				if (pendingClearPlan != null)
				{
					controller.syncResetPlan((PlanConfig)pendingClearPlan);
					setLoading(true);
					pendingClearPlan = null;
				}
				break;
			// Declining marks the warning as answered without suppressing it. It is not queued
			// again, and while roaming lasts refreshUsageSeries requests no usage refresh.
			case MyPlansRoamingWarningDialog:
				roamingWarningShown = true;
				roamingWarningSuppressed = false;
				if (fabFragment != null)
				{
					fabFragment.resumePendingAction(false);	
				}
				dialog.dismiss();
				break;
			case VelraNexWarningDialog:
				// For this dialog the negative button continues into the shared plan setup.
				fabFragment.openVelraNexSetup();
				break;
			case AbandonSharePlan:
				// A service failure goes to updateSpinner (spinner hidden) and is logged. The exit line is logged
				// either way.
				if (canSendVelraNexRequest(VelraNexRequestTypeEnum.SendGroupLeaveRequest))
				{
					Logger.debug("PhoenixController", "--> asyncSendGroupLeaveRequest");
					try
					{
						controller.dataManager.leaveGroup(null);
					}
					catch (Exception e)
					{
						updateSpinner(false, false);
						Logger.debug("PhoenixController", "Failed to communicate with service");
					}
					finally
					{
						Logger.debug("PhoenixController", "<-- asyncSendGroupLeaveRequest()");
					}
				}
				break;
			default:
				super.onDialogNegative(dialog);
				break;
		}
	}

	@Override
	public final void onDialogPositive(AppDialog dialog)
	{
		if (dialog.getDialogType() == DialogType.MyPlansRoamingWarningDialog)
		{
			// Accepting suppresses the warning, so later refreshes take the asyncRefreshUsage
			// branch instead of asking again.
			roamingWarningShown = true;
			roamingWarningSuppressed = true;
			if (fabFragment != null)
			{
				fabFragment.resumePendingAction(true);
			}
			controller.asyncRefreshUsage();
		}
		else
		{
			super.onDialogPositive(dialog);
		}
		dialog.dismiss();
	}

	@Override
	public final ArrayList getAllPlans()
	{
		ArrayList<Plan> planList = new ArrayList<Plan>();
		
		// Plans are fetched again only when none is cached or the spinner is visible. Each mode
		// needs at least one stored plan, because get(0) throws on an empty list.
		if (mobilePlan == null || spinnerVisible)
		{
			boolean isVelraNexActive = controller.syncGetIsVelraNexActive();

			Plan untypedPlan = controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
			
			if (isVelraNexActive)
			{
				VelraNexPlanConfig spConfig = controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
				if (spConfig.getIsConfigured() && (!controller.syncGetIsVelraNexActive()))
				{
					//if the device is not configured to run a shared plan but the varient in the db is configured
					//then reset it to prevent out of sync issues.
					spConfig.setIsConfigured(false);
					controller.syncUpdateVelraNexConfig(spConfig);
				}
				// While a shared plan is active the mobile plan is the shared plan config, and its
				// getIsShared drives later fetches. The roaming plan is never replaced this way.
				mobilePlan = spConfig;
			}
			else
			{
				mobilePlan = untypedPlan;
			}
		}

		if ( (roamingPlan == null) || spinnerVisible)
		{
			roamingPlan = controller.syncFetchPlanByType(PlanModeTypeEnum.Roaming).get(0);
		}
		
		// The list always has two entries, mobile first and roaming second.
		planList.add(mobilePlan);
		planList.add(roamingPlan);
		
		return planList;
	}

	@Override
	public final void requestUsageForPlan(Plan plan)
	{
		if (plan.getIsShared())
		{
			fetchPlanUsage(plan);
		}
		else
		{
			fetchPlanUsage(plan);
		}
	}

	@Override
	public final void handleVelraNexSuccess(VelraNexResponse response)
	{
		Logger.debug(PlanActivity.class.getSimpleName(),
				"Request success! Type: " + response.getRequestType().name());
		super.handleVelraNexSuccess(response);
		
		switch(response.getRequestType())
		{
			// Device usage is rewrapped as a Data TotalUsage response so it accumulates through
			// the same path as a direct usage response. Guids that are no longer pending are
			// logged and dropped.
			case FetchUsageForVelraNexDevice:
				String guid = response.getGuid();
				if (pendingResponses.containsKey(guid))
				{
					Plan plan = (Plan)pendingResponses.get(guid);
					UsageResponse data = new UsageResponse();
					data.setGuid(guid);
					data.setContentType(UsageResponseTypeEnum.TotalUsage);
					data.setTotalUsage(response.getUsage());
					data.setDevice(response.getVelraNexDevice());
					data.setUsageCategory(UsageCategoryEnum.Data);
					handleUsageResponse(plan, data);
				}
				else
				{
					Logger.debug(PlanActivity.class.getSimpleName(),
							Logger.format("Request [%s] no longer required", guid));
				}
				break;
			case SendGroupLeaveRequest:
			case SendGroupPinUpdateRequest:
				// Loading stays on for group requests until refreshUsageSeries clears it.
				setLoading(true);
				break;
			case SendGroupSyncRequest:
				setLoading(true);
				break;
			default:
				Logger.debug(PlanActivity.class.getSimpleName(),
						Logger.format("Unexpected response type [%s]", response.getRequestType().name()));
				break;
		}
	}

	@Override
	public final void onVelraNexError(VelraNexResponse response)
	{
		Logger.debug(PlanActivity.class.getSimpleName(),
				"Request failed... Type: " + response.getRequestType().name());
	}

	@Override
	public final void onStop()
	{
		super.onStop();
	}

	@Override
	public final IUsageSeries createUsageSeries(Plan plan)
	{
		return new OnBoardingSeries(plan, lastRefreshDate);
	}

	@Override
	public final void onUsageResponse(UsageResponse data)
	{
		String guid = data.getGuid();
		if (pendingResponses.containsKey(guid))
		{
			Plan plan = (Plan)pendingResponses.get(data.getGuid());
			handleUsageResponse(plan, data);
		}
		else
		{
			Logger.debug(PlanActivity.class.getSimpleName(),
					Logger.format("Request [%s] no longer required", guid));
		}
	}

	@Override
	public final void handleUsageResponse(final Plan plan, final UsageResponse data)
	{
		final String guid = data.getGuid();
		final OnBoardingSeries series = (OnBoardingSeries)getOrCreateSeries(plan, data.getUsageCategory());

		// Update the TotalUsage value
		long usage = data.getTotalUsage();
		// Usage is added, not replaced, because a shared plan with several devices gets one
		// response per device: 100, 200 and 300 MB sum to 600 MB in one series. The guid is
		// removed before refreshIfEmpty so this response no longer counts as pending.
		series.setTotalUsage(usageFilter, series.getTotalUsage(usageFilter) + usage);
		series.allTotal += usage;

		pendingResponses.remove(guid);
		refreshIfEmpty();
	}

	@Override
	public final void refreshUsageSeries()
	{
		super.refreshUsageSeries();
		for (IUsageSeries series : getUsageSeries())
		{
			UsageFilterEnum filter = usageFilter;
			switch (series.getPlanModeType())
			{
				case Mobile:
					// This relies on getAllPlans having set both plans. The stored adjustment is
					// added to measured usage, e.g. a 500 MB adjustment plus 1,500 MB measured
					// gives 2,000 MB.
					long adjustment = mobilePlan.getPlanAdjustmentValueAtTime(null);
					mobileUsage = adjustment + series.getTotalUsage(filter);	
					break;
				case Roaming:
					adjustment = roamingPlan.getPlanAdjustmentValueAtTime(null);
					roamingUsage = adjustment + series.getTotalUsage(filter);
					break;
				default:
					Logger.debug(PlanActivity.class.getSimpleName(),
							Logger.format("Unexpected plan mode type in list [%s]",
							series.getPlanModeType().name()));
					break;
			}
		}
		
		// The device count is fetched only for a shared mobile plan and is 0 otherwise.
		if (mobilePlan.getIsShared())
		{
			sharedDeviceCount = controller.syncFetchAllVelraNexDevices().size();
		}
		else
		{
			sharedDeviceCount = 0;
		}
		
		setLoading(false);
		// The fragment is refreshed only while it is attached.
		if (fabFragment != null && fabFragment.isAdded())
		{
			fabFragment.refreshPlans();
		}
		
		// For a configured shared plan while roaming, the warning is queued only until answered
		// and only when a plans fragment exists to resume. When not roaming, a usage refresh is
		// requested instead.
		if (mobilePlan.getIsShared() && mobilePlan.getIsConfigured())
		{
			if (shouldShowRoamingWarning())
			{
				// Only show the warning if it was not answered yet
				if (!roamingWarningShown)
				{
					if (fabFragment != null)
					{
						AppDialog dialog = AppDialog.newInstance(DialogType.MyPlansRoamingWarningDialog, null);
						enqueueDialog(dialog, false);
					}
				}
			}
			else
			{
				controller.asyncRefreshUsage();
			}
		}
	}

	/**
	 * Requests the usage of the given plan for its current period.
	 * @param plan the plan to fetch usage for
	 */
	public final void fetchPlanUsage(Plan plan)
	{
		// The window is the plan period containing lastRefreshDate, from its start boundary to its
		// end boundary.
		Date planUsageStart = plan.clampToPeriodBoundary(lastRefreshDate, PeriodBoundary.StartBoundary);
		Date planUsageEnd = plan.clampToPeriodBoundary(lastRefreshDate, PeriodBoundary.EndBoundary);
		
		if (plan.getIsShared())
		{
			// Check for devices (or lack thereof)
			List<VelraNexDevice> deviceList = controller.syncFetchAllVelraNexDevices();
			// With exactly one device, the stored plan for this mode is queried directly and
			// becomes the key for the response. With no devices the loop below sends nothing, so
			// nothing becomes pending.
			if (deviceList.size() == 1)
			{
				// Use the stored plan of this mode
				plan = controller.syncFetchPlanByType(plan.getPlanModeType()).get(0);

				long start = planUsageStart.getTime();
				long end = planUsageEnd.getTime();
				// Only NonZeroRatedOnly Data usage is requested, and only for this single plan
				// config.
				final UsageFilterEnum filter = UsageFilterEnum.NonZeroRatedOnly;
				List<PlanConfig> periodActiveConfigs = Collections.singletonList((PlanConfig)plan);
				
				final String requestGuid = controller.asyncFetchUsage(start, end, UsageCategoryEnum.Data, filter, periodActiveConfigs);
				
				// Track the request until its response arrives
				pendingResponses.put(requestGuid, plan);
			}
			else
			{
				// Multiple devices
				for (VelraNexDevice device : deviceList)
				{
					Logger.debug(PlanActivity.class.getSimpleName(),
							Logger.format("Fetching usage for [%d] [%s]", device.getId(), device.getServerDeviceId()));
		        	
		        	// Track the request until its response arrives
		        	final String guid = controller.asyncFetchUsageForVelraNexDevice(planUsageStart.getTime(), planUsageEnd.getTime(), device);
					// Every device request maps to the same plan, so their responses add into one
					// series.
					pendingResponses.put(guid, plan);
				}
			}
		}
		else
		{
			final UsageFilterEnum filter = UsageFilterEnum.NonZeroRatedOnly;
			List<PlanConfig> periodActiveConfigs = Collections.singletonList((PlanConfig)plan);
			long start = planUsageStart.getTime();
			long end =  planUsageEnd.getTime();
			
			final String requestGuid = controller.asyncFetchUsage(start, end, UsageCategoryEnum.Data, filter, periodActiveConfigs);
			
			pendingResponses.put(requestGuid, plan);
		}
	}
	
	/**
	* Warns the user before setting up a shared plan if zero rated rules or daily alarms would be reset,
	* otherwise opens the shared plan setup.
	* @param plan
	*/
	public final void showVelraNexWarning(PlanConfig plan)
	{
		boolean hasZeroRatedResetWarning = false;
		boolean hasDailyAlarmsResetWarning = false;

		// load zero rated rules
		List<?> list = controller.syncFetchZeroRatedAppRulesForPlanConfig(plan);
		// Any zero-rated rule triggers the warning. Among alert rules, only an enabled daily one
		// does, and the first match ends the search.
		if (list.size() != 0)
		{
			hasZeroRatedResetWarning = true;
		}

		// load alarms
		List<AlertRule> alertRules = controller.syncFetchAlertRulesForPlan(plan);		
		if (alertRules.size() != 0)
		{
			for (AlertRule rule : alertRules)
			{
				if (rule.getEnabled() && rule.getIntervalType() == IntervalTypeEnum.Daily)
				{
					hasDailyAlarmsResetWarning = true;
					break;
				}
			}
		}
	
		if (hasZeroRatedResetWarning || hasDailyAlarmsResetWarning)
		{
			// Both flags travel in the dialog arguments. A negative answer to this dialog opens
			// the setup in onDialogNegative.
			VelraNexWarningDialog dialog = (VelraNexWarningDialog)AppDialog.newInstance(DialogType.VelraNexWarningDialog);
			Bundle bundle = dialog.getArguments();
			bundle.putBoolean("ARG_HAS_ZERO_RATED_RESET_WARNING", hasZeroRatedResetWarning);
			bundle.putBoolean("ARG_HAS_DAILY_ALARMS_RESET_WARNING", hasDailyAlarmsResetWarning);
			dialog.setArguments(bundle);
			enqueueDialog(dialog, false);
		}
		else
		{
			fabFragment.openVelraNexSetup();
		}
	}
	
	/**
	 * Enables or disables edit mode. While editing, the navigation drawer and its indicator are disabled.
	 * @param set the new edit mode value
	 */
	public final void setEditMode(boolean set)
	{
		editMode = set;

		// Edit mode disables the drawer and makes the home view unclickable; onOptionsItemSelected
		// also ignores home while editing.
		drawerToggle.setDrawerEnabled(!set);

		// Show the drawer indicator only outside edit mode
		boolean indicatorEnabled = !editMode;
		drawerToggle.drawerToggle.setDrawerIndicatorEnabled(indicatorEnabled);
		drawerToggle.drawerIconContainer.setClickable(!editMode);
	}

	/**
	 * Requests a reset of the group pin, or tells the user to ask the admin for a new pin.
	 * @param forceUpdate whether the reset request is sent
	 */
	public final void requestPinUpdate(boolean forceUpdate)
	{
		if (forceUpdate)
		{
			// The reset is sent only when canSendVelraNexRequest allows it. Failures hide the
			// spinner (updateSpinner).
			if (canSendVelraNexRequest(VelraNexRequestTypeEnum.SendGroupPinUpdateRequest))
			{
				String guid = controller.syncFetchPreference("guid", "");
				VelraNexPinRequestTypeEnum requestType = VelraNexPinRequestTypeEnum.reset;
				Logger.debug("PhoenixController", "--> asyncSendGroupPinUpdateRequest");
				try
				{
					controller.dataManager.updateGroupPin(guid, requestType);
				}
				catch (Exception e)
				{
					updateSpinner(false, false);
					Logger.debug("PhoenixController", "Failed to communicate with service");
				}
				finally
				{
					Logger.debug("PhoenixController", "<-- asyncSendGroupPinUpdateRequest()");
				}
			}
		}
		else
		{
			// Without forceUpdate no request is sent, and only the message dialog is queued.
			String message = getResources().getString(R.string.OnBoarding_Shared_NotifyAdminForNewPin_Description);
			SimpleDialog dialog = (SimpleDialog)AppDialog.newInstance(DialogType.Simple);
			Bundle args = dialog.getArguments();
			args.putString("ARG_ROW_TYPE", message);
			dialog.setArguments(args);
			this.enqueueDialog(dialog, true);			
		}
	}
}
