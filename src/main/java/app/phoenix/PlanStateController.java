package app.phoenix;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.hibernation.Logger;
import app.listener.ChannelHandler;
import app.listener.NoOpChannelHandler;
import app.plan.PlanController;
import app.planconfig.VelraNexCallbacks;
import app.db.upgrade.PersistentStoreManager;
import app.velranex.VelraNexManager;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.client.common.dialog.VelraNexServerErrorDialog;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.VelraNexUtil;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import plans.Plan;

/**
 * Modifies the current plan based on user interaction then handles syncing it back to it's owning controller
 */
public final class PlanStateController implements VelraNexResponseHandler.Callback
{
    /**
     * Created only in onFetchedPlanConfig for shared plans. The methods that cast its fields
     * expect it to be set by then.
     */
    public PlanStateHolder stateHolder;

	/**
	 * View of the current plan
	 */
	public PlanStateView view;

	/**
	 * The plan configuration
	 */
	public Plan planConfig;

	/**
	 * For modifying the plan
	 */
	public final VelraNexResponseHandler planController;

	/**
	 * Original Plan state
	 */
	public Plan originalPlanConfig;

	/**
	 * Additional data adjustments
	 */
	public long usageOffset;

	public String planKey;

	public String sharedKey;

	/**
	 * End date for non-recurring
	 */
	public Date boundaryDate;

	/**
	 * Start date for Recurring
	 */
	public Date cycleStartDate;

	/**
	 * Is currently in daily recurring mode
	 */
	public boolean isDailyRecurring = false;

    /**
     * Is daily recurring current cycle
     */
    public boolean isDailyInterval = false;

    /**
     * Plan configuration selected device for deletion
     */
    public VelraNexDevice selectedDevice;

    public boolean pendingSync = false;

    /**
     * Set when a role-3 fetch has kept the fetched plan as the original.
     */
    public boolean fetchedPlan = false;

    /**
     * The current users role (1 = group owner, 2 = group member)
     */
    public int sharedRole = 0;

    /**
     * True if it's currently loading a request
     */
    public boolean isLoading = false;

    /**
     * True if the plan has been configured once before
     */
    public boolean wasConfigured = false;

    public boolean isEdited = false;

    /**
     * True if the startdate has changed
     */
    public boolean startDateChanged = false;

    /**
     * True if the start date is overriden
     */
    public boolean startDateOverridden = false;

    /**
     * True if a plan needs to be replaced
     */
    public boolean replacePlanPending = false;

    public boolean roamingDataAllowed = false;

    /**
     * True if the setup screen should be shown once the plan is fetched
     */
    public boolean hasPendingRefresh;

    /**
     * True if an override is pending
     */
    public boolean hasPendingOverride;

    /**
     * True if an expiration date is set
     */
    public boolean hasExpiration = false;

    /**
     * True if the usage limit adjustment date needs updating on save
     */
    public boolean updateAdjustmentDate = false;

    public BinaryUnitType timer;

    /**
     * The used-this-cycle amount as text in the unit above.
     */
    public String etUsedDataText;

    public String requestId;

	/**
	 * Constructor: Used to create a new model associated with a controller
	 */
	public PlanStateController(PhoenixController phoenixController)
	{
		this.planController = new VelraNexResponseHandler(this, phoenixController);
	}

    /**
     * Computes whether the plan can be saved, pushes the result to the save menu, and for shared
     * plans also updates the edit controls of the shared config fragment.
     */
    public final boolean isEditAllowed()
    {
        boolean isEditAllowed = false;

        if(null != this.planConfig && null != this.planConfig.getPlanModeType())
        {
            switch (this.planConfig.getPlanModeType())
            {
                case Mobile:
                case Roaming:
                    if (this.planConfig.getIsShared())
                    {
                        if(null != this.view)
                        {
                            ChannelHandler state = (ChannelHandler) this.stateHolder.state;
                            boolean isEnabled = state.contains(this.stateHolder.controller);
                            SetPlanActivity activity = (SetPlanActivity) this.view;
                            Fragment fragment = activity.currentFragment;

                            // Fragment controls are updated only while the shared config fragment
                            // is showing. Owners react to state type 0 only, and members to types
                            // 0 and 1.
                            if (fragment instanceof VelraNexCallbacks)
                            {
                                int role = activity.planState.sharedRole;

                                if (role == 1)
                                {
                                    if (state.getType() == 0)
                                    {
                                        ((VelraNexCallbacks) activity.currentFragment).setEditable(isEnabled);
                                    }
                                }
                                else if (role == 2)
                                {
                                    int type = state.getType();

                                    if (type == 0)
                                    {
                                        ((VelraNexCallbacks) activity.currentFragment).setVerifyButtonEnabled(isEnabled);
                                    }
                                    else if (type == 1)
                                    {
                                        ((VelraNexCallbacks) activity.currentFragment).setJoinButtonEnabled(isEnabled);
                                    }
                                    else
                                    {
                                        Logger.warn("SetPlanActivity", "Invalid state: ".concat(state.getClass().getSimpleName()));
                                    }
                                }
                            }
                        }

                        // A limit of -1 is accepted alongside positive limits. Zero and other
                        // negative limits block saving.
                        isEditAllowed = this.planConfig.getUsageLimit() > 0 || this.planConfig.getUsageLimit() == -1;
                        // Shared plans can also be saved only while the current state type is 2 or
                        // 3.
                        isEditAllowed = isEditAllowed && (((ChannelHandler) this.stateHolder.state).getType() == 3 || ((ChannelHandler) this.stateHolder.state).getType() == 2);
                    }

                    else
                    {
                        // Non-shared plans need an explicitly set start date before they can be
                        // saved.
                        isEditAllowed = (this.planConfig.getUsageLimit() > 0 || this.planConfig.getUsageLimit() == -1) && this.startDateOverridden;

						// if is smart recurring
						if (this.planConfig.getIsRecurring())
						{
                            // A recurring plan that carries an expiration date cannot be saved.
                            isEditAllowed = isEditAllowed && (null != this.planConfig.getIntervalType()) && (this.planConfig.getExpirationDate() == null);

                            if(this.isDailyRecurring)
                            {
                                // allow edit if daily recurring plan in current cycle
                                isEditAllowed = isEditAllowed &&
                                        this.planConfig.getIntervalType() == IntervalTypeEnum.Daily &&
                                        this.isDailyInterval &&
                                        this.planConfig.getIntervalCount() > 0;
                            }
						}

						// non-recurring plans
						else
						{
							// only daily intervals are allowed
							isEditAllowed = isEditAllowed && this.planConfig.getIntervalType() == IntervalTypeEnum.Daily && this.planConfig.getIntervalCount() > 0;

							// regular plan needs to have an expiration date set to enable the save menu item
                            isEditAllowed = isEditAllowed && this.hasExpiration && this.startDateOverridden && this.boundaryDate.after(this.planConfig.getStartDate());
						}
                    }
                    break;
                // Plan modes other than Mobile and Roaming are never editable here, and the save
                // menu is disabled for them.
                default:
                    break;
            }
        }

        if(null != this.view)
        {
            ((SetPlanActivity) this.view).updateSavePlanMenu(isEditAllowed);
        }

        return isEditAllowed;
    }

    /**
	 * Get the end date of the current plan
	 */
	public final Date computeEndDate()
	{
        // Recurring plans have no end date, so callers must handle null.
        if (this.planConfig.getIsRecurring())
        {
            return null;
        }
        else if (!this.planConfig.getIsConfigured() && !this.hasExpiration)
        {
            // An unconfigured plan without an expiration ends on the last day of its start month.
            // For example, a start on the 10th of a 30-day month ends on the 30th.
            if(this.startDateOverridden)
            {
                final Date myEndDate = this.computeStartDate(false);
                Calendar today = Calendar.getInstance();
                today.setTime(myEndDate);
                today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
                return today.getTime();
            }

            // Without an overridden start, the end is taken from the current month and keeps the
            // current time of day.
            final Date myEndDate = new Date();
            Calendar today = Calendar.getInstance();
            today.setTime(myEndDate);
            today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
            return today.getTime();
        }

        // The end is clamped to the interval boundary that starts at the plan's start date.
        return TimeUtils.clampDateToIntervalBoundary(this.computeStartDate(false), this.planConfig.getIntervalType(), this.planConfig.getIntervalCount(), this.computeStartDate(false), PeriodBoundary.EndBoundary);
	}

	/**
	 * Get the start date of the current plan
	 */
	public final Date computeStartDate(boolean forMail)
	{
        // An unconfigured plan with no explicit start date takes its start from today. The
        // interval type must be non-null, since switching on null throws.
        if (!this.planConfig.getIsConfigured() && !this.startDateOverridden)
        {
            Calendar today = Calendar.getInstance();
            switch (this.planConfig.getIntervalType())
            {
                case Monthly:
                    today.set(Calendar.DAY_OF_MONTH, 1);
                    break;

                case Weekly:
                    // Which Monday is chosen follows the default locale's first day of week.
                    today.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    break;

                case Daily:
                    // For mail, daily plans start on the first of the month, and otherwise they
                    // start today. Other interval types keep today.
                    if(forMail)
                    {
                        today.set(Calendar.DAY_OF_MONTH, 1);
                    }

                    break;
            }

            return TimeUtils.getStartOfDay(today.getTime());
        }
        else
        {
            // Returns the stored start date, which may be null.
            return this.planConfig.getStartDate();
        }
	}

    /**
     * Gets the adjusted usage for the current plan
     */
    public final long getAdjustedUsage()
    {
        long adjustment = 0L;

        // For a configured plan whose adjustment date is outside the current period, the
        // adjustment is recomputed rather than taken from the stored value.
        if (this.planConfig.getIsConfigured())
        {
            if (!TimeUtils.isDateInPeriod(this.planConfig, this.planConfig.getUsageLimitAdjustmentDate()))
            {
                adjustment = this.planConfig.getPlanAdjustmentValueAtTime(null);
            }
            else
            {
                adjustment = this.planConfig.getUsageLimitAdjustment();
            }
        }
        else
        {
            adjustment = this.planConfig.getUsageLimitAdjustment();
        }

        // The offset is always added. For example, an adjustment of 500 with an offset of 100
        // gives 600.
        return adjustment + this.usageOffset;
    }

    /**
     * Advances the current plan state
     */
    public final void advanceSharedState()
    {
        if (this.planConfig.getIsShared())
        {
            ((ChannelHandler) this.stateHolder.state).onRemove(this.stateHolder.controller);
            ChannelHandler state = (ChannelHandler) this.stateHolder.state;

            // Only a NoOpChannelHandler state is reported to the view after advancing.
            if (state instanceof NoOpChannelHandler)
            {
                if (null != this.view)
                {
                    ((SetPlanActivity) this.view).onPlanStateChanged(state);
                }
            }
        }
        else
        {
            Logger.warn("PlanStateController", "Can't advance the shared plan state, mPlanConfig is not a shared plan");
        }
    }

    /**
     * Sets the current state to a loading state
     * @param isLoading true to show the loading state
     */
    public final void setLoading(boolean isLoading)
    {
        // The flag is stored even without a view, so the state is kept for later.
        this.isLoading = isLoading;

        if(null != this.view)
        {
            if (isLoading)
            {
                if (((SetPlanActivity) this.view).getCurrentPlanFragment() != null)
                {
                    ((SetPlanActivity) this.view).getCurrentPlanFragment().setEditable(false);
                }

              ((SetPlanActivity) this.view).loadingSpinner.setVisibility(View.VISIBLE);
            }
            else
            {
                ((SetPlanActivity) this.view).completeAsyncRequest();
            }
        }
    }

    /**
     * Called when a request has failed
     */
    public final void onRequestError(VelraNexRequestTypeEnum requestType)
    {
    	// Loading is cleared and the state handler notified before any dialog is shown.
    	setLoading(false);
    	((ChannelHandler) this.stateHolder.state).onClear();

    	if(null != this.view)
    	{
            // A failed stats report shows no dialog and only refreshes the state view.
            if (requestType.equals(VelraNexRequestTypeEnum.SendStatsReportRequest))
            {
                ((SetPlanActivity) this.view).onPlanStateChanged((ChannelHandler) this.stateHolder.state);
            }
            else
            {
                SetPlanActivity activity = (SetPlanActivity) this.view;

                // - launch the error dialog with the correct error message
                switch (requestType)
                {
                    // PIN fetch failures get the PIN-specific message, and all other failures get
                    // the generic one.
                    case SendGroupFetchRequestWithPin:
                    case SendGroupFetchServerIdOnlyRequestWithPin:
                        activity.showDialog(VelraNexServerErrorDialog.newInstance(activity.getString(R.string.PlanConfigScreen_Shared_PIN_Error), requestType, null));
                        break;
                    default:
                        activity.showDialog(VelraNexServerErrorDialog.newInstance(activity.getString(R.string.Notification_Error_SomethingWentWrongMessage), requestType, null));
                        break;
                }
            }
        }
    }

    /**
	 * Called when the plan config has been fetched
	 */
	public final void onFetchedPlanConfig(Plan plan)
	{
        Logger.debug("PlanStateController", String.format(Locale.ENGLISH, "onFetchedPlanConfig: %s", plan.toString()));

        // 1. Role 3: keep the fetched plan as the original and apply it
        if(this.sharedRole == 3)
        {
            this.hasPendingOverride = true;
            this.sharedRole = 0;
            this.originalPlanConfig = plan;
            this.fetchedPlan = true;
            planController.applyPlanConfig(true);
            return;
        }

        // 2. Setup the controller
        this.planController.fetchUsageForPlan(plan);

        // 2.1 We're not currently loading
        if(!this.isLoading)
        {
            this.wasConfigured = plan.getIsConfigured();
        }

        // 3. Set the role within the shared group
        if (this.wasConfigured && plan.getIsShared())
        {
            if(((VelraNexPlanConfig)plan).getVelraNexGroup().getAmGroupOwner())
            {
                this.sharedRole = 1;
            }
            else
            {
                this.sharedRole = 2;
            }
        }

        // 4. Set the data plan
        if(true == this.replacePlanPending)
        {
            this.replacePlanPending = false;
            this.planConfig = plan;
        }

        // 5. We don't have a plan set
        if(null == this.planConfig)
        {
            this.planConfig = plan;

            // 5.1 The plan is shared
            if (plan.getIsShared())
            {
                // 5.1.1 Keep a copy unless an override is pending
                if(false == this.hasPendingOverride)
                {
                    this.originalPlanConfig = new VelraNexPlanConfig((VelraNexPlanConfig) this.planConfig);
                }

                // 5.1.2 New shared plans use absolute quotas
                if(!plan.getIsConfigured())
                {
                      ((VelraNexPlanConfig) this.planConfig).getVelraNexGroup().setQuotaType(VelraNexQuotaTypeEnum.Absolute);
                }
            }

            // 5.2 The plan is not shared
            else
            {
                this.originalPlanConfig = new PlanConfig((PlanConfig) this.planConfig);
            }
        }

        // 6. Set the shared plan state
        if (planConfig.getIsShared())
        {
            // A new holder is created on every fetch of a shared plan, replacing any earlier
            // state.
            this.stateHolder = new PlanStateHolder(this);
            this.stateHolder.enterFirstState();
        }

        // 7. Apply the pending override
        if(this.hasPendingOverride)
        {
            if(this.originalPlanConfig.getIntervalType() == IntervalTypeEnum.Monthly)
            {
                this.setStartDate(this.originalPlanConfig.getStartDate());
            }

            this.planConfig.setUsageLimit(this.originalPlanConfig.getUsageLimit());
            this.planConfig.setUsageLimitAdjustment(this.originalPlanConfig.getUsageLimitAdjustment());

            // - enable recurring billing
            this.planConfig.setIsRecurring(true);
            this.planConfig.setIntervalType(IntervalTypeEnum.Monthly);
        }

        // cycleStartDate is captured after any override. resetStartDateToInterval later uses it
        // for weekly and monthly intervals.
        this.cycleStartDate = this.planConfig.getStartDate();
        // 8. Daily recurring mode if the plan has a daily interval
        this.isDailyRecurring = (this.planConfig.getIntervalType() == IntervalTypeEnum.Daily && this.planConfig.getIntervalCount() > 0);
        this.isDailyInterval = this.isDailyRecurring;

        // 9. The expiration date of the plan
        this.boundaryDate = this.planConfig.getExpirationDate();
        this.hasExpiration = boundaryDate != null;

        // 10. A pending refresh is set to load the data
        if(null != this.view)
        {
            ((SetPlanActivity) this.view).planConfig = this.planConfig;

            if(null != this.view && null != this.planConfig && true == this.hasPendingRefresh)
            {
                ((SetPlanActivity) this.view).showSetupFragment(false);
            }
        }
	}

    /**
     * Called when a command request has been successfully sent out
     */
    public final void onRequestSucceeded(VelraNexRequestTypeEnum type)
    {
        // Device deletion returns early, so neither the state handler nor onPlanStateChanged is
        // notified.
        setLoading(false);

        if(type.equals(VelraNexRequestTypeEnum.SendDeviceDeletionRequest))
        {
            if(null != this.view)
            {
                // it's possible that the fragment is not currently loaded
                if(((SetPlanActivity) this.view).getCurrentPlanFragment() != null)
                {
                    ((SetPlanActivity) this.view).getCurrentPlanFragment().onDeviceRemoved(this.selectedDevice);
                }
            }
            return;
        }

        else
        {
           ((ChannelHandler) this.stateHolder.state).onAdd(this.stateHolder.controller);

            // Dispatches on the ordinal of VelraNexRequestTypeEnum, so reordering or inserting
            // enum constants changes which request types reload the plan or close the screen.
            switch (type.ordinal())
            {
                case 5:
                    this.planConfig = this.planController.controller.syncFetchVelraNexConfigForPlanModeType(this.planConfig.getPlanModeType());
                    this.isEditAllowed();
                    break;
                case 1:
                    this.planConfig = this.planController.controller.syncFetchVelraNexConfigForPlanModeType(this.planConfig.getPlanModeType());
                    this.isEditAllowed();
                    break;
                case 10:
                    this.planConfig = this.planController.controller.syncFetchVelraNexConfigForPlanModeType(this.planConfig.getPlanModeType());
                    this.isEditAllowed();
                    break;
                case 11:
                    if(null != this.view)
                    {
                        ((SetPlanActivity) this.view).finishWithSlideOut();
                    }
                    break;
                default:
                    break;
            }
        }

        // The view is notified even after case 11 has started closing the screen.
        if(null != this.view)
        {
            ((SetPlanActivity) this.view).onPlanStateChanged((ChannelHandler) this.stateHolder.state);
        }
    }

    /**
	 * Save the plan details to the database
	 *
	 * @return true if successful
	 */
	public final boolean savePlan()
	{
        // 1. Update the usage limit adjustment date if needed
        if (this.updateAdjustmentDate)
        {
            // For shared plans, the adjustment date is clamped to the start of the current
            // interval. Otherwise the current time is used.
            Date selectedDate = new Date();
            if (this.planConfig.getIsShared())
            {
                selectedDate = TimeUtils.clampDateToIntervalBoundary(selectedDate, this.planConfig.getIntervalType(), this.planConfig.getIntervalCount(), this.planConfig.getStartDate(), PeriodBoundary.StartBoundary);
            }

            this.planConfig.setUsageLimitAdjustmentDate(selectedDate);
        }

        if (this.planConfig.getIsShared())
        {
            // 2. The allocated data was modified and needs to be set
            if (originalPlanConfig.getUsageLimit() != this.planConfig.getUsageLimit())
            {
                long oldUsageLimit = originalPlanConfig.getUsageLimit();
                long newUsageLimit = this.planConfig.getUsageLimit();
                Logger.debug("PhoenixController", "--> updateVelraNexAllocations");
                VelraNexManager manager = PlanController.getService();
                PersistentStoreManager store = manager.getPersistentStore();
                // Devices are read from the persistent store, and each one is written back
                // individually after scaling.
                List<VelraNexDevice> devices = manager.getDevices();

                if (oldUsageLimit > 0 && newUsageLimit >= 0 && VelraNexUtil.hasAnyQuota(devices))
                {
                    // scale each device quota to the new usage limit
                    for (VelraNexDevice device : devices)
                    {
                        device.setQuota((long) ((double) device.getQuota() / oldUsageLimit * newUsageLimit));
                        store.updateVelraNexDevice(device);
                    }
                }
            }
        }

        // 3. Move a start date that lies in the future back by whole intervals
        if (this.planConfig.getIsRecurring() && this.isDailyRecurring && this.startDateOverridden && this.isDailyInterval)
        {
            boolean isCur = false;
            Date curStartDate = this.planConfig.getStartDate();
            Date testStartDate = curStartDate;
            Date today = new Date();

            int dayInterval = this.planConfig.getIntervalCount();

            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(testStartDate);

            while (testStartDate.after(today))
            {
                isCur = true;
                todayCalendar.add(Calendar.DATE, -dayInterval);
                testStartDate = todayCalendar.getTime();
            }

            // The start date is written only if it moved, so a start already in the past is left
            // untouched.
            if (isCur)
            {
                this.planConfig.setStartDate(testStartDate);
            }
        }

        // 4. Attempt to save the plan
        boolean isSaved = false;
        boolean saved;
        PhoenixController phoenixController = this.planController.controller;

        if (this.planConfig.getIsShared())
        {
            saved = phoenixController.syncUpdateVelraNexConfig((VelraNexPlanConfig) this.planConfig);
        }
        else
        {
            Logger.debug("PhoenixController", "--> syncUpdatePlan");
            saved = PersistentStoreManager.getInstance().updatePlanConfig((PlanConfig) this.planConfig);
        }

        // A failed save marks the plan as unconfigured.
        if (!saved)
        {
          this.planConfig.setIsConfigured(false);
        }
        else
        {
          isSaved = true;
        }

       return isSaved;
	}

    /**
     * Either sends the group leave request or resets the plan and closes the screen
     */
    public final void leaveSharedGroup()
    {
        // leave the shared group
        if(this.planConfig.getIsShared())
        {
            PhoenixController phoenixController = this.planController.controller;
            String guid = phoenixController.syncFetchPreference("guid", "");
            Logger.debug("PhoenixController", "--> asyncSendGroupLeaveRequest");

            // Service exceptions are logged and swallowed, and the screen is not closed here.
            try
            {
                phoenixController.dataManager.leaveGroup(guid);
                // The plan left is no longer configured, so a join starts again at PIN entry.
                this.wasConfigured = false;
            }
            catch (Exception e)
            {
                Logger.debug("PhoenixController", "Failed to communicate with service");
            }
            finally
            {
                Logger.debug("PhoenixController", "<-- asyncSendGroupLeaveRequest()");
            }
        }

        // non-shared plan
        else
        {
            // Non-shared plans are reset locally, and the screen is closed right away.
            this.planController.controller.syncResetPlan((PlanConfig)this.planConfig);

            if (this.view != null)
            {
                ((SetPlanActivity) this.view).finishWithSlideOut();
            }
        }
    }

	/**
	 * Resets the start date to the start of the selected interval
	 */
	public final void resetStartDateToInterval()
	{
        // 1. Modify the start date if the mIntervalType type is weekly
        if (this.planConfig.getIntervalType() == IntervalTypeEnum.Weekly)
        {
            Calendar today = Calendar.getInstance();
            today.setTime(this.cycleStartDate);
            today.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            this.setStartDate(today.getTime());
        }

        // 2. Modify the start date if the mIntervalType type is daily
        else if (this.planConfig.getIntervalType() == IntervalTypeEnum.Daily)
        {
            Calendar today = Calendar.getInstance();
            today.setTime(TimeUtils.getStartOfDay(new Date()));
            this.setStartDate(today.getTime());
        }

        // 3. Set the default start date
        else
        {
            this.setStartDate(this.cycleStartDate);
        }

        // 4. Check if edit is allowed
        this.isEditAllowed();
	}

    /**
     * Set the usage limit mIntervalType in the plan
     */
    public final void setInterval(IntervalTypeEnum interval, int count)
    {
        this.planConfig.setIntervalType(interval);
        // A negative count becomes 1, while zero is kept.
        this.planConfig.setIntervalCount((count < 0) ? 1 : count);

        // setStartDate inside this call still sees the old isDailyInterval, so editing is checked
        // again after clearing it.
        this.resetStartDateToInterval();

        // - set daily recurring to false
        this.isDailyInterval = false;

        // check if edit is allowed
        this.isEditAllowed();
    }

    /**
     * Set the Boundary Date in the plan
     */
    public final void setBoundaryDate(Date boundaryDate)
    {
        // Expects a non-null date whenever the plan has a start date.
        this.boundaryDate = boundaryDate;

        if(null != this.planConfig.getStartDate() && this.boundaryDate.after(this.planConfig.getStartDate()))
        {
            long expirationTime = this.boundaryDate.getTime();
            long startTime = this.planConfig.getStartDate().getTime();
            long timeDifference = expirationTime - startTime;
            // Counts whole days, truncated. For example, 36 hours gives 1 day. 20 hours gives 0,
            // which leaves the interval unchanged but still sets hasExpiration.
            int diffDays = (int) (timeDifference / TimeUnit.DAYS.toMillis(1));

            if (diffDays > 0)
            {
                this.planConfig.setIntervalType(IntervalTypeEnum.Daily);
                this.planConfig.setIntervalCount(diffDays);
            }

            this.hasExpiration = true;
        }
        else
        {
            this.hasExpiration = false;
        }

        // check if edit is allowed
        this.isEditAllowed();
    }

    /**
     * Sets the recurring plan start date
     */
    public final void setStartDate(Date startDate)
    {
        this.planConfig.setStartDate(startDate);
        this.startDateOverridden = true;

        // - check if edit is allowed
        this.isEditAllowed();

        // - mark the start date as changed
        this.startDateChanged = true;

        // - adjust the plan usages
        this.planController.fetchUsageForPlan(this.planConfig);
    }

	/**
	 * View that shows the plan state
	 */
	public static interface PlanStateView
	{
	}
}
