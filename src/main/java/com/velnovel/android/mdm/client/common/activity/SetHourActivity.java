package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dataplan.ui.SetHourFragment;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.plan.view.DateRangeView;
import app.utils.ViewUtils;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.util.Date;

import plans.Plan;

/**
 * <c>SetHourActivity</c> View allows user to select hours for a plan
 */
public class SetHourActivity extends UsageViewBaseActivity
        implements DateRangeView {

    /**
     * Tag used for this class's log lines.
     */
    private static final String TAG = "SetHourActivity";

    public SetHourFragment hourFragment;
    public Plan planConfig;

    /**
     * Shows the Usage view when the Back Button is pressed.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    /**
     * Initializes widgets in this view.
     *
     * @param savedInstanceState is a reference to a Bundle object that is
     *                           passed into the onCreate method of every Activity. The Activity can use the
     *                           Bundle to save it’s state and restore it into onCreate() or
     *                           onRestoreInstanceState()
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout resource file at res/layout/phone_layout_toolbar.xml and set it to be the content of the Activity
        setContentView(R.layout.phone_layout_toolbar);

        ViewUtils.setupToolbar(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.Additional_Option_Set_Hours));

        hourFragment = new SetHourFragment();
        showFragment(hourFragment);
    }

    /***
     * Shows the updated state once the group update request has completed
     * @param response VelraNexResponse sent by service
     */
    @Override
    public final void handleVelraNexSuccess(VelraNexResponse response) {
        // Only a finished group update is handled here, by showing the updated banner; every other
        // response type keeps the base class behaviour.
        if (response.getRequestType() == VelraNexRequestTypeEnum.SendGroupUpdateRequest) {
            hourFragment.updatedContainer.setVisibility(View.VISIBLE);
        } else {
            super.handleVelraNexSuccess(response);
        }
    }

    @Override
    public final void setDate(Date pNewTime) {
        Logger.d(TAG, Logger.format("<--> onTimeUpdated(%d)", pNewTime.getTime()));

        // This local shadows the field, but getDateRange returns the cached field object, so the
        // edits below land on that same instance.
        Plan planConfig = getDateRange();
        // A non-shared plan is saved straight to the local store. A shared plan only changes the
        // in-memory copy and then posts a group update request.
        if (!planConfig.getIsShared()) {
            planConfig.setStartDate(pNewTime);
            Logger.d("PhoenixController", "--> syncUpdatePlan");
            PersistentStoreManager.getInstance().updatePlanConfig((PlanConfig) planConfig);

            hourFragment.updatedContainer.setVisibility(View.VISIBLE);
        } else {
            // Check if the current date falls into a period range
            boolean currentDateInPlanPeriod = TimeUtils.isDateInPeriod(planConfig,
                    planConfig.getUsageLimitAdjustmentDate());

            // Update plan start date
            planConfig.setStartDate(pNewTime);

            boolean newDateInPlanPeriod = TimeUtils.isDateInPeriod(planConfig, planConfig.getUsageLimitAdjustmentDate());

            // Automatically move adjustment date to start of the new period
            // Only apply change if the original period has changed
            if (currentDateInPlanPeriod && !newDateInPlanPeriod) {
                // The adjustment date moves only when it sat inside the period before the start
                // date changed and falls outside it afterwards. It then moves to the start of the
                // period that contains the current time.
                planConfig.setUsageLimitAdjustmentDate(
                        TimeUtils.getPeriodStart(planConfig, new Date()));
            }
            // Let's check if this setting can be sent up
            if (canSendVelraNexRequest(VelraNexRequestTypeEnum.SendGroupUpdateRequest)) {
                String guid = controller.syncFetchPreference("guid", "");
                VelraNexPlanConfig sharedConfig = (VelraNexPlanConfig) planConfig;
                boolean isRelativeQuota = sharedConfig.getVelraNexGroup().getQuotaType().equals(VelraNexQuotaTypeEnum.Relative);
                Logger.d("PhoenixController", "--> asyncSendGroupUpdateRequest");
                // A failed send is reported through updateSpinner (spinner hidden), but the start date
                // already set on the in-memory plan stays changed.
                try {
                    controller.dataManager.updateGroupWithAlerts(guid, sharedConfig, isRelativeQuota, null);
                } catch (Exception e) {
                    updateSpinner(false, false);
                    Logger.d("PhoenixController", "Failed to communicate with service");
                } finally {
                    Logger.d("PhoenixController", "<-- asyncSendGroupUpdateRequest()");
                }
            }
        }
    }

    @Override
    public final Plan getDateRange() {

        // The plan is read from the Intent once and then cached. PLAN_CONFIG wins when both extras
        // exist; with neither, null is returned and the next call looks again.
        if (planConfig == null) {
            String lookupKey;

            // Extract PlanConfig from Intent using unique key
            if (getIntent().hasExtra("PLAN_CONFIG")) {
                lookupKey = "PLAN_CONFIG";
                planConfig = (Plan) getIntent().getExtras().getSerializable(lookupKey);
            } else if (getIntent().hasExtra("SHARED_PLAN_CONFIG")) {
                lookupKey = "SHARED_PLAN_CONFIG";
                planConfig = (Plan) getIntent().getExtras().getSerializable(lookupKey);
            } else {
                Logger.warn(TAG, "PlanConfig not found in Intent");
            }
        }
        return planConfig;
    }

}
