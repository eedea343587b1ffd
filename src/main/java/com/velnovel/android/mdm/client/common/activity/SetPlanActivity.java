/*
 * Runs the plan setup screen, which hosts one setup form at a time: a mobile plan, a roaming plan,
 * or the shared-plan chooser, create and join forms. onCreate reads the setup type and an optional
 * PIN from the intent and primes a PlanStateController; that controller holds the edited and
 * original plan, the shared role and the shared state holder, and most methods read or change it.
 * showSetupFragment picks the form from setupType and sharedRole, and onPlanStateChanged passes
 * shared state types on to it. The save item either saves and finishes (types 1 and 2) or advances
 * the shared state (types 3 and 4), and then state type 4 finishes the screen. onResume attaches
 * this activity and the response handler, and onPause detaches them; onPause (when finishing) and
 * onDestroy call persistPlanChanges while saveOnExit is still true.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsTracker;
import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.listener.ChannelHandler;
import app.network.NetworkContextMonitor;
import app.phoenix.PhoenixController;
import app.phoenix.VelraNexResponseHandler;
import app.phoenix.PlanStateController;
import app.plan.view.ErrorListener;
import app.planconfig.BaseSetPlanFragment;
import app.planconfig.MobilePlanSetupFragment;
import app.planconfig.RoamingPlanSetupFragment;
import app.planconfig.SharedJoinPlanFragment;
import app.planconfig.VelraNexCallbacks;
import app.planconfig.VelraNexCreateFragment;
import app.planconfig.VelraNexSetupFragment;
import app.velranex.VelraNexManager;
import app.utils.ViewUtils;

import app.phoenix.PlanStateHolder;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.OptInDialog;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.UsageResponse;

import events.MonitorType;

import listeners.SetPlanActivityBase;

import plans.Plan;

/**
 * Acts as the host for the setup fragments, as the PlanStateView that onCreate and onResume attach
 * to planState and onPause detaches, and as the listener whose onError hands a confirmed name to
 * the current fragment.
 */
public class SetPlanActivity extends SetPlanActivityBase implements
        BaseSetPlanFragment.PlanSetupHost,
        VelraNexSetupFragment.VelraNexCreateOrJoinCallback,
        PlanStateController.PlanStateView,
        ErrorListener {

    /**
     * Only Unselected is used by name, as the default setupType (ordinal 0); the switches below
     * compare setupType with raw int values.
     */
    public enum SetupStep {
        Unselected,
        SetMobilePlan,
        SetVelraNex,
        SetRoamingPlan,
        TrackWithoutPlan;
    }

    private static final String TAG = "SetPlanActivity";

    /**
     * Created in onCreate around the inherited controller; holds planConfig, originalPlanConfig,
     * sharedRole, stateHolder and the loading flags that the menu, dialog and lifecycle methods
     * all read and change.
     */
    public PlanStateController planState;
    /**
     * Read from the "intent.setup.type" extra. The switches in this class treat 1 as the mobile
     * plan, 2 as roaming, and 3 and 4 as shared setup; showSetupFragment shows the mobile form for
     * any other value.
     */
    public int setupType = SetupStep.Unselected.ordinal();

    /**
     * Set once in onCreateOptionsMenu; until then updateSavePlanMenu returns without doing
     * anything.
     */
    public Menu optionsMenu;
    public ProgressBar loadingSpinner;

    /**
     * Replaced on each showSetupFragment call; getCurrentPlanFragment narrows it to
     * VelraNexCallbacks or null.
     */
    public Fragment currentFragment;
    /**
     * At most one dialog is tracked: showDialog dismisses the previous one, and onDialogDismissed
     * and onPause clear the field.
     */
    public AppDialog currentDialog;

    public Plan planConfig;

    /**
     * Set by the save item; state type 4 finishes the screen only while this is true.
     */
    public boolean saveRequested;
    /**
     * True by default, so a finish by back, home or the discard dialog runs persistPlanChanges
     * from onPause. Cleared by the save path, by an unchanged back press, and after onPause
     * persists, so onDestroy does not run it a second time.
     */
    public boolean saveOnExit = true;

    /**
     * PIN from the "ARG_SHARED_PLAN_PIN" extra; stays null without it and is passed as the preset
     * PIN to the create and join fragments.
     */
    public String sharedPinPreset = null;

    // Firebase analytics
    public AnalyticsTracker analytics;

    /**
     * Steps back through the shared plan states, or leaves the screen when there is no state to step back to.
     */
    @Override
    public final void onBackPressed() {
        // The reversal of the shared state is done inline here on the controller's fields, and its
        // result decides between stepping back and leaving.
        PlanStateController stateController = planState;
        boolean reversed;

        if (stateController.planConfig.getIsShared()) {
            PlanStateHolder stateHolder = stateController.stateHolder;
            // A true result from the current state's handleEvent counts as a step back; the
            // fragment, if it implements VelraNexCallbacks, is then told the type of the state now
            // current.
            if (((ChannelHandler) stateHolder.state).handleEvent(stateHolder, stateHolder.controller)) {
                PlanStateController.PlanStateView view = stateController.view;
                if (view != null) {
                    ChannelHandler state = (ChannelHandler) stateController.stateHolder.state;
                    // The view is this activity, as set in onCreate and onResume, so the cast
                    // holds while it is attached.
                    Fragment fragment = ((SetPlanActivity) view).currentFragment;
                    if (fragment != null && fragment instanceof VelraNexCallbacks) {
                        ((VelraNexCallbacks) fragment).onStateReversed(state.getType());
                    }
                }
                reversed = true;
            } else {
                reversed = false;
            }
        } else {
            // A plan that is not shared never reverses and goes straight on to the exit check.
            Logger.warn("PlanStateController", "Can't reverse the shared plan state, mPlanConfig is not a shared plan");
            reversed = false;
        }

        if (!reversed) {
            // An unchanged plan finishes at once. Otherwise the discard dialog is shown, and its
            // negative button finishes the screen with saveOnExit still true.
            if (planState.originalPlanConfig.isStateEqual(planState.planConfig)) {
                // If nothing has changed, exit without saving
                saveOnExit = false;
                finishWithSlideOut();
            } else {
                // Plan has been edited
                showDialog(AppDialog.newInstance(DialogType.SetPlanDiscardChangesDialog, null));
            }
        }
    }

    /**
     * Calls the superclass back handling directly, so this class's shared-state reversal and
     * discard check are skipped.
     */
    public final void finishWithSlideOut() {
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

        View toolbar = ViewUtils.setupToolbar(this);

        // Adjust right side padding for ActionBar menu button
        Resources resources = getResources();
        toolbar.setPadding(
                toolbar.getPaddingLeft(),
                toolbar.getPaddingTop(),
                resources.getDimensionPixelSize(R.dimen.root_horizontal_padding),
                toolbar.getPaddingBottom());

        // Built before the intent checks, so planState exists even if onCreate returns early;
        // onPause and onDestroy use it in either case.
        planState = new PlanStateController(controller);
        planState.view = this;

        // Looked up before the early return so that completeAsyncRequest, which onPause calls,
        // still finds the spinner.
        loadingSpinner = findViewById(R.id.loading_spinner);
        Intent intent = getIntent();
        // Without the extra, setupType stays 0 and no plan mode is set.
        if (!intent.hasExtra("intent.setup.type")) {
            Logger.warn(TAG, "Missing EXTRA_SETUP_TYPE. Pass a valid SetupType in the intent");
            return;
        }

        // A preset PIN puts the controller in the join role (2). For setupType 4 the switch below
        // overwrites it with role 3, so the chooser form shows, but the PIN is still kept for the
        // create or join fragment.
        if (intent.hasExtra("ARG_SHARED_PLAN_PIN")) {
            sharedPinPreset = intent.getStringExtra("ARG_SHARED_PLAN_PIN");
            planState.sharedRole = 2;
        }

        setupType = intent.getIntExtra("intent.setup.type", SetupStep.Unselected.ordinal());
        planState.roamingDataAllowed = intent.getBooleanExtra("intent.allow.roaming.data", false);

        // Type 1 and 2 log a screen event and pick the Mobile or Roaming mode; 3 sets fetchedPlan
        // to true, which onComplete passes to applyPlanConfig; 4 selects role 3. Both 3 and 4 use
        // the Mobile mode.
        switch (setupType) {
            case 1:
                analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_SET_MOBILE_PLAN);
                planState.planController.planModeType = PlanModeTypeEnum.Mobile;
                break;
            case 2:
                analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_SET_ROAMING_PLAN);
                planState.planController.planModeType = PlanModeTypeEnum.Roaming;
                break;
            case 3:
                planState.fetchedPlan = true;
                planState.planController.planModeType = PlanModeTypeEnum.Mobile;
                break;
            case 4:
                planState.sharedRole = 3;
                planState.planController.planModeType = PlanModeTypeEnum.Mobile;
                break;
        }
    }

    /** The titles that showSetupFragment sets show in the toolbar's title view, as on the other toolbar screens. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    @Override
    public final void onResume() {
        // Undoes what onPause cleared: the view reference and the data manager's response handler,
        // so service responses go to the plan controller again.
        super.onResume();

        // Route service responses to the plan controller
        planState.view = this;
        planState.planController.controller.dataManager.responseHandler = planState.planController;
    }

    /**
     * Complete pending async operation if Activity is inbetween state change (rotation, force kill)
     */
    public final void completeAsyncRequest() {
        // Called from onPause; tells the fragment to finish a pending request with true and hides
        // the spinner whatever happened.
        Logger.d(TAG, "onAsyncRequestCompleted");
        // Update Shared Plan Callback
        if (getCurrentPlanFragment() != null && getCurrentPlanFragment().hasPendingRequest()) {
            getCurrentPlanFragment().completePendingRequest(true);
        }

        loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        Logger.d(TAG, "onPause");
        // Changes are persisted only when the activity is finishing, not on a pause for rotation
        // or for another screen. The flag is cleared so that onDestroy does not persist again.
        if (isFinishing() && saveOnExit) {
            persistPlanChanges();
            saveOnExit = false;
        }

        // The tracked dialog is dismissed and forgotten, so onDialogDismissed and showDialog start
        // from no dialog after a resume.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        completeAsyncRequest();

        // After this, no view is attached, the controller is marked disconnected and responses
        // have no handler until onResume.
        super.onPause();
        planState.view = null;
        planState.planController.controller.connected = false;
        planState.planController.controller.dataManager.responseHandler = null;
    }

    @Override
    public final void onDestroy() {
        Logger.d(TAG, "onDestroy, discarding changes: " + saveOnExit);

        // Persists only if onPause did not do it already, for example when the activity was not
        // finishing at pause time.
        if (saveOnExit) {
            persistPlanChanges();
        }

        super.onDestroy();
    }

    /**
     * When the plan was configured, the original copy replaces the edited one and is written back;
     * a shared plan goes through syncUpdateVelraNexConfig and a plain plan to the persistent
     * store. When it was not configured, the device leaves the shared group. In both cases the
     * "plan_config_to_shared_plan" preference is set to "false".
     */
    public final void persistPlanChanges() {
        PlanStateController stateController = planState;

        // Persist changes to the store if the plan config was edited
        if (stateController.wasConfigured) {
            VelraNexResponseHandler planController = stateController.planController;

            // Reset remote plan to its original values prior to setting the edited values.
            if (stateController.hasPendingOverride) {
                Logger.d("PhoenixController", "--> syncResetVelraNexConfig");
                planController.controller.syncResetPlan((PlanConfig) stateController.originalPlanConfig);
            }

            // Sync the UI instance with the original copy and save it
            Plan originalPlan = stateController.originalPlanConfig;
            // The edited planConfig is dropped here; the instance that the UI holds becomes the
            // original copy.
            stateController.planConfig = originalPlan;
            PhoenixController phoenixController = planController.controller;
            // The shared flag of the original copy decides the cast and the write path.
            if (originalPlan.getIsShared()) {
                phoenixController.syncUpdateVelraNexConfig((VelraNexPlanConfig) originalPlan);
            } else {
                Logger.d("PhoenixController", "--> syncUpdatePlan");
                PersistentStoreManager.getInstance().updatePlanConfig((PlanConfig) originalPlan);
            }
        } else {
            // Before leaving, make sure you are removed from the group
            stateController.leaveSharedGroup();
        }

        // Runs after either branch.
        planState.planController.controller.syncUpdatePreference("plan_config_to_shared_plan",
                String.valueOf(false));
    }

    /**
     * Shows a fragment based on setup type.
     *
     * @param addToBackstack when true, the fragment slides in from the bottom
     */
    public final void showSetupFragment(boolean addToBackstack) {

        // Setup type 2 shows the roaming form, and types 3 and 4 pick a fragment by sharedRole.
        // Every other value, including 0 and 1, falls to the mobile form. planConfig must already
        // hold a PlanConfig, or a VelraNexPlanConfig for the create and join roles.
        switch (setupType) {
            // Each form gets its plan under the "extra.plan.config" key; the roaming and mobile
            // forms need a PlanConfig.
            case 2: {
                setTitle(getString(R.string.Title_SetRoamingPlan));
                PlanConfig config = (PlanConfig) planConfig;
                Fragment fragment = new RoamingPlanSetupFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra.plan.config", config);
                fragment.setArguments(bundle);
                currentFragment = fragment;
                break;
            }
            case 3:
            case 4: {
                // Roles 0 and 3 show the create-or-join chooser, 1 the create form and 2 the join
                // form. Any other role leaves currentFragment as it was, and the replace below
                // shows that fragment again.
                switch (planState.sharedRole) {
                    // There is no PIN yet, as we want to show the initial view to user
                    case 0:
                    case 3: {
                        setTitle(getString(R.string.SetOrJoin_VelraNex));
                        currentFragment = new VelraNexSetupFragment();
                        break;
                    }
                    // User is working on plan creation on sharing
                    case 1: {
                        setTitle(getString(R.string.Title_SharePlanConfig));
                        VelraNexPlanConfig config = (VelraNexPlanConfig) planConfig;
                        // The current state type is passed with the plan and the preset PIN, which
                        // may be null, so the form opens at the state that stateHolder is in.
                        int stateType = ((ChannelHandler) planState.stateHolder.state).getType();
                        Fragment fragment = new VelraNexCreateFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra.plan.config", config);
                        bundle.putInt("extra.shared.plan.state", stateType);
                        bundle.putString("extra.shared.plan.preset.pin", sharedPinPreset);
                        fragment.setArguments(bundle);
                        currentFragment = fragment;
                        break;
                    }
                    // User is working on joining plan based on PIN
                    case 2: {
                        setTitle(getString(R.string.Title_JoinVelraNex));
                        VelraNexPlanConfig config = (VelraNexPlanConfig) planConfig;
                        int stateType = ((ChannelHandler) planState.stateHolder.state).getType();
                        Fragment fragment = new SharedJoinPlanFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra.plan.config", config);
                        bundle.putInt("extra.shared.plan.state", stateType);
                        bundle.putString("extra.shared.plan.preset.pin", sharedPinPreset);
                        fragment.setArguments(bundle);
                        currentFragment = fragment;
                        break;
                    }
                }
                break;
            }
            default: {
                setTitle(getString(R.string.Title_SetMobilePlan));
                PlanConfig config = (PlanConfig) planConfig;
                Fragment fragment = new MobilePlanSetupFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra.plan.config", config);
                fragment.setArguments(bundle);
                currentFragment = fragment;
                break;
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // When true, only the slide-in-from-bottom enter animation is set; the replace and commit
        // are the same either way.
        if (addToBackstack) {
            transaction.setCustomAnimations(
                    R.anim.slide_in_bottom, R.anim.none, 0, 0);
        }

        // Replace keeps one setup form in content_frame at a time.
        transaction.replace(R.id.content_frame, currentFragment);
        transaction.commit();
    }

    //region OPTION MENU

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu only once
        if (menu.findItem(R.id.save_plan) == null) {
            getMenuInflater().inflate(R.menu.set_plan_menu, menu);
            optionsMenu = menu;
            // The save item's first enabled state comes from isEditAllowed; later changes come
            // through updateSavePlanMenu.
            updateSavePlanMenu(planState.isEditAllowed());
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Invoked when an option item had been selected from the Option Menu.
     * return true if the item was handled, false otherwise.
     *
     * @param item represents and action item
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar home button takes the same reversal and discard path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.save_plan: {
                // Kept true so that a later state type 4 in onPlanStateChanged finishes the
                // screen.
                saveRequested = true;

                switch (setupType) {
                    // Shared setup does not finish here; advancing the state lets
                    // onPlanStateChanged finish the screen when type 4 arrives.
                    case 3: // SetupStep.SetVelraNex:
                    case 4:
                        planState.advanceSharedState();
                        break;

                    case 1: // SetupStep.SetMobilePlan
                        // Type 1 stores isEdited as the "eu_roaming_enabled" preference and sends
                        // message 4 to the network monitor, then goes on into the type 2 save.
                        planState.planController.controller.syncUpdatePreference("eu_roaming_enabled", String.valueOf(String.valueOf(planState.isEdited)));
                        ((NetworkContextMonitor) ServiceLocator.getInstance().getOrCreateMonitor(MonitorType.NetworkContextMonitor)).sendEngineMessage(4, null);
                        // falls through

                    case 2:
                        // saveOnExit is cleared after savePlan so that onPause does not run
                        // persistPlanChanges, which would write the original copy back over the
                        // save.
                        planState.planConfig.setIsConfigured(true);
                        planState.savePlan();
                        saveOnExit = false;

                        // Scroll touches are turned off on the form before the finish animation.
                        if (currentFragment != null && currentFragment instanceof BaseSetPlanFragment) {
                            BaseSetPlanFragment fragment = (BaseSetPlanFragment) currentFragment;
                            fragment.scrollView.setTouchEventsEnabled(false);
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                        break;

                    default:
                        break;
                }

                // The completion events are logged after finish() has been called; other types log
                // nothing.
                if (setupType == 1) { // SetupStep.SetMobilePlan
                    analytics.logEvent(FirebaseEventsEnum.EVENT_SET_MOBILE_PLAN_COMPLETED);
                } else if (setupType == 2) {
                    analytics.logEvent(FirebaseEventsEnum.EVENT_SET_ROAMING_PLAN_COMPLETED);
                }

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * pEnabled sets only whether the item is enabled; visibility depends on setupType, sharedRole
     * and the state type.
     */
    public final void updateSavePlanMenu(boolean pEnabled) {
        if (optionsMenu == null) {
            return;
        }

        MenuItem saveItem = optionsMenu.findItem(R.id.save_plan);
        saveItem.setEnabled(pEnabled);

        // In shared plan setup the item is hidden for the undecided and joining roles until the state is 2
        boolean canSavePlan = setupType != 3 && setupType != 4;
        if (!canSavePlan) {
            boolean isUndecidedOrJoining = planState.sharedRole == 0
                    || planState.sharedRole == 2;

            // Example: setupType 3 with role 2 and state type 1 hides the item, and state type 2
            // shows it. Role 1 or 3 shows it in every state.
            canSavePlan = !isUndecidedOrJoining || ((ChannelHandler) planState.stateHolder.state).getType() == 2;
        }

        saveItem.setVisible(canSavePlan);
    }

    //endregion

    //region DIALOGS

    /**
     * Shows the dialog, dismissing the one currently shown
     *
     * @param pDialog dialog to be shown
     */
    @Override
    public final void showDialog(AppDialog pDialog) {

        // Only one dialog is shown at a time.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        currentDialog = pDialog;
        pDialog.show(getSupportFragmentManager(), "showing.dialog");
    }

    public final boolean isNetworkAvailable() {
        // A null active network and a network that is not connected both count as no connection.
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        boolean noConnection;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            noConnection = false;
        } else {
            noConnection = true;
        }
        // As a side effect, the no-internet dialog replaces any dialog that is showing, and false
        // is returned.
        if (noConnection) {
            showDialog(AppDialog.newInstance(DialogType.NoInternetDialog, null));
        }
        return !noConnection;
    }

    @Override
    public final void onDialogDismissed(AppDialog pDialog) {
        // Cleared before forwarding so the fragment sees no tracked dialog.
        currentDialog = null;

        if (getCurrentPlanFragment() != null) {
            getCurrentPlanFragment().onDialogDismissed(pDialog);
        }
    }

    @Override
    public final void onDialogPositive(AppDialog pDialog) {
        switch (pDialog.getDialogType()) {

            // Accepting the warning allows roaming data before the fragment is told.
            case OnBoardingRoamingWarningDialog:
                // User accepted roaming data use
                planState.roamingDataAllowed = true;

                if (getCurrentPlanFragment() != null) {
                    getCurrentPlanFragment().onRoamingWarningAccepted();
                }
                break;

            case VelraNexRemoveMemberConfirmationDialog: {
                // A member is removed only with an attached view, a network (the check may show
                // the no-internet dialog) and a selected device.
                PlanStateController stateController = planState;
                // A member is removed only when the view is attached, the network is available and
                // a device is selected. A failed request is logged and the loading state cleared.
                if (stateController.view != null
                        && ((SetPlanActivity) stateController.view).isNetworkAvailable()
                        && stateController.selectedDevice != null) {
                    // Loading is set before the request, and it is set back to false only when the
                    // call throws.
                    stateController.setLoading(true);
                    VelraNexResponseHandler planController = stateController.planController;
                    String guid = planController.controller.syncFetchPreference("guid", "");
                    VelraNexDevice device = stateController.selectedDevice;
                    PhoenixController phoenixController = planController.controller;
                    Logger.d("PhoenixController", "--> asyncSendDeviceDeletionRequest");
                    try {
                        phoenixController.dataManager.deleteDevice(guid, device);
                    } catch (Exception e) {
                        Logger.d("PhoenixController", "Failed to communicate with service");
                        stateController.setLoading(false);
                    } finally {
                        Logger.d("PhoenixController", "<-- asyncSendDeviceRegisterRequest()");
                    }
                }
                break;
            }

            // Positive buttons of the other dialog types only dismiss the dialog.
            default:
                pDialog.dismiss();
                break;
        }
    }

    /**
     * Called when the dialog is dismissed and passes back the button the user pressed.
     *
     * @param pDialog A reference to the dialog sent back to the listener
     */
    @Override
    public final void onDialogNegative(AppDialog pDialog) {
        switch (pDialog.getDialogType()) {

            // Leaves the current group first and then starts the join flow with the chooser role
            // replaced by 2.
            case AlreadyPartOfAPlanDialog:
                planState.leaveSharedGroup();
                onJoinVelraNex();
                break;

            // When a request is loading, the view is detached and the spinner hidden before
            // finishing, and VelraNexManager gets a pending refresh. finish leaves saveOnExit set,
            // so onPause runs persistPlanChanges, which writes the original copy or leaves the
            // group.
            case SetPlanDiscardChangesDialog:
                // Inform the Engine to remove the shared group if the user wants to discard the plan
                if (planState.isLoading) {
                    planState.view = null;
                    loadingSpinner.setVisibility(View.GONE);
                    Logger.d("PhoenixController", "--> syncDiscardVelraNex");
                    VelraNexManager.getInstance().pendingRefresh = true;
                }

                finish();
                break;

            // The negative button of the opt-in dialog starts the create or join flow that its
            // planType names; other plan types do nothing.
            case VelraNexOptInToJoinDialog: {
                OptInDialog dialog = (OptInDialog) pDialog;
                switch (dialog.planType) {
                    case CreateShared:
                        onCreateVelraNex();
                        break;
                    case JoinShared:
                        onJoinVelraNex();
                        break;
                }
                break;
            }

            // These two types only dismiss on the negative button.
            case OnBoardingRoamingWarningDialog:
            case VelraNexRemoveMemberConfirmationDialog:
                pDialog.dismiss();
                break;

            default:
                break;
        }
    }

    //endregion

    //region COMMAND SERVICE

    @Override
    public final void onComplete() {
        // Four cases. While loading with a request in flight, loading stops, pendingSync is set
        // and fetchedPlan is applied. While loading without one, loading is set again and the
        // current plan is passed through onFetchedPlanConfig. When not loading, fetchedPlan is
        // applied if there is no plan, and otherwise the plan goes through onFetchedPlanConfig.
        super.onComplete();

        PlanStateController stateController = planState;
        Logger.d("PlanStateController", "onConnectedToEngine");
        boolean isLoading = stateController.isLoading;
        VelraNexResponseHandler planController = stateController.planController;
        if (isLoading) {
            Logger.d("PhoenixController", "--> syncGetRemoteRequestComplete");
            if (VelraNexManager.getInstance().requestInFlight) {
                stateController.isLoading = false;
                stateController.pendingSync = true;
                planController.applyPlanConfig(stateController.fetchedPlan);
            } else {
                stateController.setLoading(true);
                stateController.onFetchedPlanConfig(stateController.planConfig);
            }
        } else {
            Plan plan = stateController.planConfig;
            if (plan == null) {
                planController.applyPlanConfig(stateController.fetchedPlan);
            } else {
                stateController.onFetchedPlanConfig(plan);
            }
        }
    }

    /**
     * Maps state types to the fragment: 1 means a plan was found, 2 that a remote group was
     * created (its PIN is passed), 3 that the plan is configured, which advances the state, and 4
     * finishes the screen after a save request. Any other type is logged as invalid.
     */
    public final void onPlanStateChanged(ChannelHandler pState) {
        // State changes reach only fragments that implement VelraNexCallbacks; others ignore
        // them.
        if (currentFragment == null || !(currentFragment instanceof VelraNexCallbacks)) {
            return;
        }

        VelraNexCallbacks fragment = (VelraNexCallbacks) currentFragment;

        switch (pState.getType()) {

            case 1: {
                fragment.onPlanFound();
                analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_SHARED_PLAN_FOUND);
                break;
            }

            case 2: {
                // getGroup is read from the plan in planState, so it has to be a shared plan with
                // a group at this point.
                fragment.onRemoteCreated(planState.planConfig.getGroup().getGroupPin());
                analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_SHARED_PLAN_REMOTE_CREATED);
                break;
            }

            case 3: {
                // Advances the shared state with no user action.
                planState.advanceSharedState();
                analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_SHARED_PLAN_CONFIGURED);
                break;
            }

            case 4: {
                // Without a prior save request, type 4 leaves the screen open.
                if (saveRequested) {
                    saveOnExit = false;
                    if (currentFragment instanceof BaseSetPlanFragment) {
                        ((BaseSetPlanFragment) currentFragment).scrollView.setTouchEventsEnabled(false);
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
                break;
            }

            default:
                Logger.warn(TAG, "Invalid state: ".concat(pState.getClass().getSimpleName()));
        }
    }

    /**
     * The name passed in is the confirmed name: pendingSync is set first, and the fragment, if
     * there is one, gets the name.
     */
    @Override
    public final void onError(String name) {
        // The name dialog's confirmed name: pendingSync is set even when no callback fragment is
        // present to take it.
        planState.pendingSync = true;

        if (getCurrentPlanFragment() != null) {
            getCurrentPlanFragment().onNameConfirmed(name);
        }
    }

    @Override
    public final PlanStateController getPlanStateController() {
        return planState;
    }

    /**
     * Returns null when the current fragment does not implement VelraNexCallbacks.
     */
    public final VelraNexCallbacks getCurrentPlanFragment() {
        // Fragments that do not implement VelraNexCallbacks are treated as absent by every caller.
        return currentFragment != null && currentFragment instanceof VelraNexCallbacks
                ? (VelraNexCallbacks) currentFragment
                : null;
    }

    @Override
    public final void onJoinVelraNex() {
        // Role 2 selects the join form; the state holder restarts at its first state before the
        // form is shown with the slide-in animation.
        planState.sharedRole = 2;
        planState.stateHolder.enterFirstState();
        planState.isEditAllowed();

        showSetupFragment(true);
    }

    @Override
    public final void onCreateVelraNex() {
        // Role 1 selects the create form, with the same state restart and slide-in as the join
        // flow.
        planState.sharedRole = 1;
        planState.stateHolder.enterFirstState();
        planState.isEditAllowed();

        showSetupFragment(true);
    }

    @Override
    public final void onUsageResponse(UsageResponse pUsageResponse) {
        // The total usage and guid from the response go to the plan controller, with the flag set
        // to true.
        planState.planController.onUsageFetched(
                pUsageResponse.getTotalUsage(),
                true,
                pUsageResponse.getGuid());
    }
    //endregion
}
