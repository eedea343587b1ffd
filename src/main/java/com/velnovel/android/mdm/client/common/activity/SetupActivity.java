package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.lifecycle.Lifecycle;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.velnovel.android.mdm.service.MyDataManagerService;

import app.context2.ServiceLocator;
import app.plan.VelraNexController;
import app.utils.ConsentStoreKtxKt;
import plans.VelraNexListener;
import restclient.NarwhalApiFactory;
import retrofit2.Response;

import java.io.IOException;

/**
 * An abstract class that primarily handles showing and hiding of a loading view
 * that is used to indicate to the user that some action is in progress.
 */
public abstract class SetupActivity extends DrawerActivity {

    public SetupActivity() {
    }

    public SetupActivity(int titleRes, boolean showIndicator, boolean enableDrawer, int layoutRes, boolean scrollable) {
        super(titleRes, showIndicator, enableDrawer, layoutRes, scrollable);
    }

    /**
     * The engine answered. The onboarding survey is checked only when it has not yet been
     * presented; maybeShowSurvey holds the checks that keep it back.
     */
    @Override
    public void onComplete() {
        super.onComplete();
        // If we're currently loading, we're done, so let's hide the progress
        // bar
        showLoading(false);

        // A missing setting reads as "false". Any value other than "true", ignoring case, also
        // counts as not presented.
        boolean onBoardingSurveyPresented = Boolean
          .valueOf(getController().syncFetchPreference("on_boarding_survey_presented", "false"));

        if (!onBoardingSurveyPresented) {
            maybeShowSurvey();
        }
    }

    /**
     * Progress bar added to show user that something is loading
     */
    public CircularProgressBar mLoading;

    /**
     * The spinner is inflated lazily on the first request to show it, and later calls only toggle
     * its visibility. Hiding before it was ever shown does nothing, and so does showing it when
     * big_container is absent.
     */
    public void showLoading(boolean isLoading) {
        // Find the big container view
        ViewGroup bigContainer = (ViewGroup) findViewById(R.id.big_container);

        // First check if we have an mLoading variable initialized. If we don't
        // and we want to show
        // the loading spinner we need to inflate the loading spinner, add it to
        // the big container
        // and set the mLoading variable
        if (mLoading == null && isLoading && bigContainer != null) {
            // Inflating against bigContainer without attaching it gives the view RelativeLayout
            // params. The cast below relies on that, so big_container must be a RelativeLayout.
            mLoading = (CircularProgressBar) getLayoutInflater().inflate(R.layout.loading_spinner, bigContainer, false);
            bigContainer.addView(mLoading);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoading.getLayoutParams();
            // -1 is RelativeLayout.TRUE, which turns the rule on.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mLoading.setLayoutParams(layoutParams);
        } else if (mLoading != null) {
            mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call upon initialization of the activity for superclass Activity functionality
        super.onCreate(savedInstanceState);

        // Set the layout to this activity's layout, as defined in XML
        setContentView(R.layout.phone_layout_empty_no_scroll);
        setUpNavigationEnabled(false);
        // A dialog attaches when it is shown.
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof AppDialog) {
                    onDialogShown((AppDialog) fragment);
                }
            }
        });
    }

    /**
     * Unregister while paused so no startup callback arrives for a paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        // We're no longer active, so unregister the listener
        getController().dataManager.listener = null;
        showLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConsentStoreKtxKt.getConsentStatesBlocking(((MyDataManagerService) ServiceLocator.getInstance().serviceHost).consentManager);
    }

    /** A dialog of this screen is shown. */
    public void onDialogShown(AppDialog dialog) {
    }

    /** The stats report of the shared plan was answered. */
    protected void onStatsResponse(VelraNexResponse response) {
    }

    /** The user is back from the summary flow. */
    public void onBackToSummary() {
    }

    protected final boolean isInForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** Opens the summary; with update the summary reloads its usage. */
    protected final void launchSummary(boolean update) {
        startActivity(new Intent(this, SummaryActivity.class).putExtra("update", update));
    }

    /** Ends this setup flow. */
    protected final void finishFlow() {
        finish();
    }

    /** The plans changed: the usage shown is loaded again. */
    protected final void applyPlanConfig(VelraNexPlanConfig planConfig, boolean isVelraNex) {
        reloadUsageData();
    }

    /** Whether the user agreed to share usage with a shared plan group. */
    protected final boolean syncGetReportingEnabled() {
        return "1".equals(syncFetchPreference("shared_plan_reporting_enabled", "0"));
    }

    protected final void syncSetReportingEnabled(boolean enabled) {
        syncUpdatePreference("shared_plan_reporting_enabled", enabled ? "1" : "0");
    }

    protected final boolean syncUpdateVelraNexDeviceAndUserDisplayName(String displayName) {
        return getController().syncUpdateVelraNexDeviceAndUserDisplayName(displayName);
    }

    // Shared plan requests, sent through the engine's VelraNexController; the answers come to
    // onVelraNexResponse.
    protected final void asyncSendGroupFetchRequestWithPin(String pin) {
        getController().dataManager.fetchGroupWithPin(syncFetchPreference("guid", ""), pin);
    }

    protected final void asyncSendCombinedJoinAndRegisterRequest() {
        getController().dataManager.sendJoinAndRegisterRequest();
    }

    protected final void asyncSendGroupLeaveRequest(VelraNexPlanConfig planConfig) {
        getController().dataManager.leaveGroup(syncFetchPreference("guid", ""));
    }

    protected final VelraNexPlanConfig getPlanConfigToLeave() {
        return syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
    }

    protected final void asyncSendStatsReportRequest() {
        VelraNexController dataManager = getController().dataManager;
        if (dataManager.responseHandler != null) {
            VelraNexController.getService().reportStats(new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendStatsReportRequest, dataManager.responseHandler));
        }
    }

    /**
     * Looks up the server id of the group with this PIN without joining it: the id is stored in
     * remote_shared_plan_server_id before the answer comes.
     */
    protected final void asyncSendGroupFetchServerIdOnlyRequestWithPin(final String pin) {
        final VelraNexListener handler = getController().dataManager.responseHandler;
        if (handler == null) {
            return;
        }
        VelraNexController.getService().postToHandler(new Runnable() {
            @Override
            public void run() {
                ServerResponseCodeEnum code;
                try {
                    Response<GroupResponse> response = NarwhalApiFactory.create().fetchGroupServerIdWithPin(pin).execute();
                    code = ServerResponseCodeEnum.fromCode(response.code());
                    if (response.isSuccessful() && response.body() != null) {
                        getController().syncUpdatePreference("remote_shared_plan_server_id", response.body().getGroupId());
                    }
                } catch (IOException e) {
                    code = ServerResponseCodeEnum.NoResponse;
                }
                new VelraNexServerResponse(null, VelraNexRequestTypeEnum.SendGroupFetchServerIdOnlyRequestWithPin, handler).onResponse(code);
            }
        });
    }

}
