package app.phoenix;

import androidx.fragment.app.Fragment;

import app.hibernation.Logger;

import app.plan.VelraNexController;
import app.planconfig.BaseSetPlanFragment;

import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.DeviceUtils;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import plans.Plan;
import plans.VelraNexListener;

import qb.FetchVelraNexGroupUsageTask;

/**
 * Routes shared plan results to the callback, which every path casts to PlanStateController. A
 * callback of any other type throws ClassCastException. It also tracks usage requests by request
 * id.
 */
public final class VelraNexResponseHandler implements VelraNexListener {
	/**
	 * Interface that VelraNexResponseHandler callback clients must implement
	 * in order to receive notification from VelraNexResponseHandler
	 */
	public interface Callback {
	}

	public final Callback callback;
	public final PhoenixController controller;
	/**
	 * Maps request id to the plan whose usage was requested. An entry is removed only when a
	 * successful response with that id arrives.
	 */
	public final HashMap<String, Plan> pendingUsage;
	/**
	 * Must be set before applyPlanConfig, which looks plans up by this mode.
	 */
	public PlanModeTypeEnum planModeType;

	public VelraNexResponseHandler(Callback callback,
			PhoenixController controller) {
		this.callback = callback;
		this.controller = controller;
		this.pendingUsage = new HashMap<String, Plan>();
	}

	/**
	 * Invoked with the result of a Shared Plan Group Sync Request.
	 * 
	 * Notifies the callback whether the request completed or failed.
	 */
	@Override
	public void onSuccess(ServerResponseCodeEnum response) {
		if (callback != null) {
			// Any code other than Ok is reported as an error for the group sync request.
			if (response.equals(ServerResponseCodeEnum.Ok)) {
				((PlanStateController) callback).onRequestSucceeded(VelraNexRequestTypeEnum.SendGroupSyncRequest);
			} else {
				((PlanStateController) callback).onRequestError(VelraNexRequestTypeEnum.SendGroupSyncRequest);
			}

		}
	}

	public void applyPlanConfig(boolean isVelraNex) {
		Plan config = null;
		if (isVelraNex) {
			config = controller.syncFetchVelraNexConfigForPlanModeType(planModeType);
		} else {
			List<PlanConfig> planConfigs = controller.syncFetchPlanByType(planModeType);
			// Takes the first plan of this mode. An empty list, which syncFetchPlanByType returns
			// on failure, leaves the config null.
			config = planConfigs.isEmpty() ? null : planConfigs.get(0);
		}

		//after fetching planConfig invoke simple listener
		if (callback != null && config != null) {
			((PlanStateController) callback).onFetchedPlanConfig(config);
		}
	}

	public void fetchUsageForPlan(Plan plan) {
		Date date = new Date();
		// The usage window is the plan period that contains the current time, clamped to its start
		// and end boundaries.
		long startDate = plan.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary, true).getTime();
		long endDate = plan.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary, true).getTime();

		String requestId = null;
		if (plan.getIsShared()) {
			// A shared plan with a single device fetches the usage of the first local plan of the
			// same mode, when one exists, and that local plan, not the shared one, is recorded as
			// pending. Otherwise the group usage is fetched.
			List<PlanConfig> planConfigs = controller.syncFetchAllVelraNexDevices().size() == 1
					? controller.syncFetchPlanByType(plan.getPlanModeType()) : null;
			if (planConfigs != null && !planConfigs.isEmpty()) {
				PlanConfig config = planConfigs.get(0);
				plan = config;
				requestId = controller.asyncFetchUsage(startDate, endDate, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, Arrays.asList(config));
			} else {
				VelraNexGroup group = (VelraNexGroup) plan.getGroup();
				Logger.debug("PhoenixController", "--> asyncFetchUsageForVelraNexGroup");
				// The id is generated here even when no response handler exists and no task runs.
				requestId = DeviceUtils.generateUuid();
				VelraNexController dataManager = controller.dataManager;
				if (dataManager.responseHandler != null) {
					new FetchVelraNexGroupUsageTask(requestId, startDate, endDate, dataManager.responseHandler, group, VelraNexController.getService()).execute();
				}
			}
		} else {
			requestId = controller.asyncFetchUsage(startDate, endDate, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, Arrays.asList((PlanConfig) plan));
		}
		// Records the id even when no task was started, and then the entry is never removed.
		pendingUsage.put(requestId, plan);
	}

	public void onUsageFetched(long usage, boolean success, String requestId) {
		// Failed responses and unknown ids are ignored, and a failed response leaves its entry
		// pending.
		if (success && pendingUsage.containsKey(requestId)) {
			pendingUsage.remove(requestId);

			if (callback != null) {
				PlanStateController controller = ((PlanStateController) callback);
				// The shown amount is the plan's usage adjustment plus this offset. For example,
				// an adjustment of 1,000,000 bytes and a usage of 500,000 give 1,500,000 bytes,
				// which then picks the unit and the text.
				controller.usageOffset = usage;
				// Set before the checks below, so their hasPendingRefresh test always passes here.
				controller.hasPendingRefresh = true;
				controller.timer = BinaryUnitType.getBestFitUnit(controller.planConfig.getUsageLimitAdjustment() + controller.usageOffset);
				controller.etUsedDataText = BinaryUnitType.byteCountToString(null, controller.planConfig.getUsageLimitAdjustment() + controller.usageOffset,
						controller.timer, false);

				// After a start date change, only the used-this-cycle value of the current
				// set-plan fragment is refreshed. Otherwise the setup fragment is shown. Both
				// paths cast the view to SetPlanActivity.
				if (controller.startDateChanged) {
					controller.startDateChanged = false;
					if (controller.view != null && controller.planConfig != null && controller.hasPendingRefresh) {
						Fragment currentFragment = ((SetPlanActivity) controller.view).currentFragment;
						if (currentFragment != null && currentFragment instanceof BaseSetPlanFragment) {
							BaseSetPlanFragment setPlanFragment = (BaseSetPlanFragment) currentFragment;
							PlanStateController fragmentController = setPlanFragment.planState;
							if (fragmentController != null) {
								setPlanFragment.setUsedThisCycle(fragmentController.getAdjustedUsage());
							}
						}
					}
				} else {
					if (controller.view != null && controller.planConfig != null && controller.hasPendingRefresh) {
						((SetPlanActivity) controller.view).showSetupFragment(false);
					}
				}
			}
		}
	}

	
	/**
	 * Invoked when a Shared Plan request has been completed.
	 * 
	 * Usage fetched for a shared plan group is passed along for processing.
	 * For the other handled requests the callback is notified whether the
	 * request completed or failed.
	 * 
	 * Pre-conditions: A NON-NULL VelraNexResponse packet must be provided
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @param response The response packet received from server
	 */
	@Override
	public void onVelraNexResponse(VelraNexResponse response) {
		// Only group usage responses feed usage handling. The listed request types report
		// completion or error to the callback, and all other types are ignored.
		switch (response.getRequestType()) {
		case FetchUsageForVelraNexGroup:
			boolean success = response.getWasSuccessful();
			String requestId = response.getGuid();
			onUsageFetched(response.getUsage(), success, requestId);
			break;

		case SendGroupCreateRequest:
		case SendCombinedJoinAndRegisterRequest:
		case SendStatsReportRequest:
		case SendGroupFetchRequestWithPin:
		case SendDeviceDeletionRequest:
		case SendGroupUpdateRequest:
			if (callback != null) {
				if (response.getWasSuccessful()) {
					((PlanStateController) callback).onRequestSucceeded(response.getRequestType());
				} else {
					((PlanStateController) callback).onRequestError(response.getRequestType());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Invoked when a Shared Plan error occurs; nothing is done here.
	 * 
	 * @param response
	 *            the server response code
	 */
	@Override
	public void onError(ServerResponseCodeEnum response) {
		
	}
}
