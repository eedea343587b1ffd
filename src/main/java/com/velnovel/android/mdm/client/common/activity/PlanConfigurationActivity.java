/*
 * Backs the screen where one plan type (mobile, roaming or Wi-Fi, read from the "planType" extra)
 * is configured through PlanConfigurationFragment, which this activity feeds with the plan, labels
 * and usage data and answers through PlanConfigurationListener. The plan is fetched lazily from
 * the service and cached; edits are saved in onPause only when the fragment reports them both
 * modified and valid. Back and drawer navigation show PlanExitDialog while the fragment is
 * invalid. Picker and clear-confirmation dialogs report back through the dialog callbacks, and
 * usage requests are tracked in pendingResponses until their replies arrive.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.UsageSource;
import com.velnovel.android.mdm.client.common.data.UsageStat;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.IntervalPickerDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanDateDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanDatePickerDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanExitDialog;
import com.velnovel.android.mdm.client.common.events.ClientEvents;
import com.velnovel.android.mdm.client.common.fragment.PlanConfigurationFragment;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.client.common.interfaces.PlanConfigurationListener;
import app.utils.DateFormatCache;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db.upgrade.PersistentStoreManager;
import app.injection.ActivityType;
import plans.Plan;

/**
 * Manage an Activity that contains configuration controls for Plans
 */
public class PlanConfigurationActivity extends DrawerActivity implements PlanConfigurationListener
{
	/** The plantype that this Activity is configuring */
	private PlanModeTypeEnum					planMode;
	/**
	 * Content fragment that holds the editing controls; its modified and valid flags decide saving
	 * and leaving.
	 */
	private PlanConfigurationFragment					configHelper;
	/**
	 * Cached plan for planMode, filled on the first successful getPlanConfig call.
	 */
	private PlanConfig							planConfig;
	/**
	 * Built once by getHourLabels and reused.
	 */
	private List<String>						hourLabels;
	private String[]							intervalLabels;
	/**
	 * Remembers that the fragment was modified when a clear was requested, so onDialogDismissed
	 * can restore that flag.
	 */
	private boolean clearRequested = false;
	/**
	 * When true, navigateTo proceeds even if the fragment is invalid.
	 */
	private boolean confirmationPending;

	public PlanConfigurationActivity()
	{
		super(R.string.PlanConfigScreen_ChoosePlanType, R.drawable.plans_alarms, true, false, R.layout.phone_layout_empty, false);

        // Marks this as a child screen in the drawer base class.
        isChildScreen = true;
    }

	@Override
	public void onBackPressed()
	{
		// Leaving is allowed only with a valid configuration; otherwise PlanExitDialog asks the
		// user first.
		if (configHelper.isValid())
		{
			super.onBackPressed();
		}
		else
		{
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			PlanExitDialog.newInstance().show(transaction, "dialog");
		}
	}

	@Override
	public final void navigateTo(ActivityType firstScreen)
	{
		// Navigation proceeds directly when a confirmation is pending or the configuration is
		// valid; otherwise the drawer is closed and the exit dialog receives the target screen.
		if (confirmationPending || configHelper.isValid())
		{
			super.navigateTo(firstScreen);
		}
		else
		{
			closeDrawer();

			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			PlanExitDialog.newInstance(firstScreen)
					.show(transaction, "dialog");
		}
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Picks the title from planMode, which onCreate set from the intent extras.
        switch (planMode)
        {
            case Mobile:
                setTitle(R.string.Title_PlanConfig_Mobile);
                break;
            case Roaming:
                setTitle(R.string.Title_PlanConfig_Roaming);
                break;
            case Wifi:
                setTitle(R.string.Title_WiFi);
                break;
            default:
                break;
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The extras are read from the launching intent, so they are available whether or not
		// state is being restored.
		Bundle bundle = this.getIntent().getExtras();

		// we can call super.onCreate() now
		super.onCreate(savedInstanceState);

		// extract PlanModeTypeEnum from the bundle
		if (bundle != null)
		{
			planMode = (PlanModeTypeEnum) bundle.get("planType");
		}

		// A new fragment is created on every onCreate and installed as the content.
		configHelper = new PlanConfigurationFragment();

		setContentFragment(configHelper);
	}

	@Override
	public void onPause()
	{
		// Saves only a modified and valid configuration; the modified flag is cleared afterwards
		// so a later pause does not write the same config again.
		if (configHelper.isModified() && configHelper.isValid())
		{
			PlanConfig config = getPlanConfig();
			if (config != null)
			{
				PersistentStoreManager.getInstance().updatePlanConfig(config);
				updateApplicationConfigs(config, true);
				configHelper.setModified(false);

				ClientEvents.extraEvent.notifyChanged();
			}
		}

		super.onPause();
	}

	@Override
	public final void onDateSelected(final Calendar date)
	{
		configHelper.setDate(date);
		reloadUsageData();
	}

	@Override
	public final void onHourSelected(final int hour)
	{
		// Wraps the hour into 0–23, so a picked 24 becomes 0.
		configHelper.setHour(hour % 24);
		reloadUsageData();
	}

	@Override
	public final void onStartBoundarySelected(final Calendar date)
	{
		PlanConfig config = getPlanConfig();
		if (config != null)
		{
			// Example: a date at 14:37 gives a start of 14:00 and a candidate end of 15:00
			// (3,600,000 ms later), which resolveEndTime may adjust using this plan and
			// usageCategory.
			Date targetStart = TimeUtils.getStartOfHour(date.getTime());
			long endTime = targetStart.getTime() + (1000 * 60 * 60);
			long
					targetEnd =
					resolveEndTime(targetStart.getTime(), endTime, Arrays.asList(new PlanConfig[] { config }), usageCategory);
			configHelper.setBoundaries(targetStart, targetEnd);
		}
	}

	@Override
	public final void onIntervalSelected(final int interval)
	{
		configHelper.setInterval(interval);
	}

	@Override
	public final String[] getIntervalLabels()
	{
		// Built lazily, in the order day, week, 30 days, month.
		if (intervalLabels == null)
		{
			Resources r = getResources();

			intervalLabels =
					new String[] {
							r.getString(R.string.PlanConfigScreen_Interval_Day),
							r.getString(R.string.PlanConfigScreen_Interval_Week),
							r.getString(R.string.PlanConfigScreen_Interval_30Days),
							r.getString(R.string.PlanConfigScreen_Interval_Month) };
		}

		return intervalLabels;
	}

	@Override
	public final List<String> getHourLabels()
	{
		if (hourLabels == null)
		{
			Format timeFormat = DateFormatCache.getFormat("h", Locale.getDefault());
			Calendar cal = Calendar.getInstance();

			hourLabels = new ArrayList<String>();
			// Produces 24 labels for hours 1 to 24 in 12-hour "h" format; hour 24 rolls the
			// lenient Calendar over to midnight, which formats as 12.
			for (int i = 1; i < 25; i++)
			{
				cal.set(Calendar.HOUR_OF_DAY, i);
				Date date = cal.getTime();
				String label = timeFormat.format(date);
				hourLabels.add(label);
			}
		}

		return hourLabels;
	}

	@Override
	public final void onClearPlanRequested()
	{
		if (!isFinishing())
		{
			// The modified flag is cleared while the confirmation dialog is up, so onPause does
			// not persist the plan being cleared; onDialogDismissed sets it back.
			if (configHelper.isModified())
			{
				clearRequested = true;
				configHelper.setModified(false);
			}
			showDialogOfType(DialogType.ClearPlanConfirmationDialog);
		}

	}

	@Override
	public final void onPlanDateSelected(final Date planDate, final boolean isPrompt)
	{
		// Each dialog helper below shows nothing once the activity is finishing.
		if (!isFinishing())
		{
			showNextDialog(PlanDateDialog.newInstance(planDate, isPrompt));
		}
	}

	@Override
	public final void onDateSet(Date date)
	{
		if (!isFinishing())
		{
			showNextDialog(PlanDatePickerDialog.newInstance(date));
		}

	}

	@Override
	public final void onIntervalPicked(int interval)
	{
		if (!isFinishing())
		{
			showNextDialog(IntervalPickerDialog.newInstance(interval));
		}

	}

	/**
	 * Get the {@link PlanConfig} represented by this instance of the Activity. If there is no such
	 * config, or it cannot be retrieved, then this method will return null
	 */
	private PlanConfig getPlanConfig()
	{
		// attempt to retrieve a PlanConfig using the PlanModeTypeEnum
		// from the bundle
		if (planConfig == null && planMode != null && isServiceConnected())
		{
			// When several plans exist for the type, only the first is used; while the service is
			// disconnected the method returns null and retries on the next call.
			List<PlanConfig> configs = syncFetchPlanByType(planMode);

			if (!configs.isEmpty())
			{
				planConfig = configs.get(0);
			}
		}

		return planConfig;
	}

	@Override
	public final ArrayList getAllPlans()
	{
		// Holds zero or one plan, depending on whether getPlanConfig found one.
		ArrayList<Plan> configList = new ArrayList<Plan>();
		PlanConfig config = getPlanConfig();

		if (config != null)
		{
			configList.add(config);
		}

		return configList;
	}

	@Override
	public final void onDialogPositive(final AppDialog dialog)
	{
		switch (dialog.getDialogType())
		{
			// The validation dialog's positive button is consumed here with no action.
			case PlanValidationDialog:
                break;

			default:
                String.format("Not interested in [%s], let the base class handle the button press", dialog.getDialogType().name());
				super.onDialogPositive(dialog);
				break;
		}
	}

	@Override
	public final void onDialogDismissed(final AppDialog dialog)
	{
		super.onDialogDismissed(dialog);

		// After a clear confirmation closes, the modified flag saved in onClearPlanRequested is
		// restored.
		switch (dialog.getDialogType())
		{
			case ClearPlanConfirmationDialog:
				if (clearRequested)
				{
					configHelper.setModified(true);
					clearRequested = false;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void onDialogNegative(final AppDialog dialog)
	{
		switch (dialog.getDialogType())
		{
			case PlanValidationDialog:
                break;
			// The negative button of the clear dialog resets the plan through the controller,
			// updates the app configs, resets the fragment and closes the screen.
			case ClearPlanConfirmationDialog:
				PlanConfig config = getPlanConfig();
				getController().syncResetPlan(config);

				updateApplicationConfigs(config, false);

				configHelper.reset();

				finish();
				break;
			default:
                String.format("Not interested in [%s], let the base class handle the button press", dialog.getDialogType());
				super.onDialogNegative(dialog);
				break;
		}
	}

	@Override
	public final void onUsageResponse(UsageResponse usageResponse)
	{
		super.onUsageResponse(usageResponse);
	}

	@Override
	public final void handleUsageResponse(Plan item, UsageResponse response)
	{
		// The reply's total usage is stored as ingress usage in the Data series under the reply's
		// filter type, then its request id is dropped from pendingResponses.
		IUsageSeries series = getOrCreateSeries(item, UsageCategoryEnum.Data);
		Usage usage = new Usage();
		usage.setIngressUsage(response.getTotalUsage());
		series.addUsageStat(new UsageStat(usage), response.getFilterType());
		pendingResponses.remove(response.getGuid());
		refreshIfEmpty();
	}

	@Override
	public final void requestUsageForPlan(Plan config)
	{
		// Clamps the last refresh date to the start and end of the plan's current period.
		Date startBoundary = config.clampToPeriodBoundary(lastRefreshDate, PeriodBoundary.StartBoundary);
		Date endBoundary = config.clampToPeriodBoundary(lastRefreshDate, PeriodBoundary.EndBoundary);

		// Only active plans are queried; the returned request id maps back to the plan in
		// handleUsageResponse.
		if (config.isActive())
		{
			String
					requestId =
					getController().asyncFetchUsage(
							startBoundary.getTime(),
							endBoundary.getTime(),
							UsageCategoryEnum.Data,
							usageFilter,
							Arrays.asList(new PlanConfig[] { (PlanConfig) config }));

			pendingResponses.put(requestId, config);
		}
	}

	@Override
	public final void refreshUsageSeries()
	{
		super.refreshUsageSeries();
		// Pushes the refreshed series and the plan into the fragment, then hides the progress
		// indicator.
		configHelper.setUsageData(getUsageSeries());
		configHelper.setPlanConfig(getPlanConfig());
		showProgress(false);
	}

	@Override
	protected final UsageSource createUsageSource()
	{
		// Returns null; usage comes from requestUsageForPlan instead.
		return null;
	}

	@Override
	public final PlanModeTypeEnum getPlanMode()
	{
		return planMode;
	}
}
