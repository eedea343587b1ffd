/*
 * Lets the user adjust how a shared plan's quota is split across devices. onCreate sets up the
 * toolbar with a white-tinted back arrow, and onComplete attaches DataAllocationFragment once the
 * database is reachable. Creating the menu inflates the reset and save items and calls
 * reloadVelraNex, which enables them from the fragment's device count, change flag and
 * over-allocation flag. Back, home and the two allocation dialogs all go through confirmExit or
 * leave directly. The plan config is loaded lazily from the ARG_PLAN_MODE_TYPE extra and kept
 * across recreation through instance state.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dataplan.ui.DataAllocationFragment;
import app.hibernation.Logger;
import app.plan.view.VelraNexView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;

import java.util.List;

import androidx.core.view.ViewCompat;

/**
 * Edits the per-device allocation of a shared plan. A save sends a group update, and the reply
 * arrives through handleVelraNexSuccess or onVelraNexError.
 */
public class DataAllocationActivity extends UsageViewBaseActivity implements VelraNexView {

    /**
     * Null until onCreateOptionsMenu runs. reloadVelraNex needs it to reach the reset and save
     * items.
     */
    public Menu optionsMenu;

    public DataAllocationFragment allocationFragment;

    public VelraNexPlanConfig velraNexConfig;

    /**
     * Set when a save is sent. Cleared by a save reply, a save error, or an exception thrown while
     * sending.
     */
    public boolean saveInProgress;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_allocation_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        // Tinted white with SRC_IN. If the drawable is null, setHomeAsUpIndicator(null) falls back
        // to the theme's default indicator.
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_ab_back);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        }

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
        }

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new Logger());
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        // Inflates only once. A repeated call keeps the existing items and skips reloadVelraNex.
        if (menu.findItem(R.id.btn_save) == null) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.data_allocation_menu, menu);
            reloadVelraNex();
        }

        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmExit();
                return true;
            case R.id.btn_reset:
                if (allocationFragment != null) {
                    allocationFragment.resetAllocations();
                }
                return true;
            case R.id.btn_save:
                saveVelraNexChanges();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public final void onComplete() {
        super.onComplete();
        Logger.debug("DataAllocationActivity", "onConnectToEngineComplete");

        final FragmentManager fm = getSupportFragmentManager();

        // Pending transactions run first, so isAdded below reflects the committed state.
        fm.executePendingTransactions();

        if (controller.syncCheckDatabaseConnection()) {
            // The first completion creates and adds the fragment. Later completions show it again
            // only if it is no longer attached.
            if (allocationFragment == null) {
                allocationFragment = new DataAllocationFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, allocationFragment, null);
                fragmentTransaction.commit();
            } else {
                if (!allocationFragment.isAdded()) {
                    showFragment(allocationFragment);
                }
            }
        }
    }


    @Override
    public final void reloadUsageData() {
        // Only ends loading and does not trigger the base class reload.
        setLoading(false);
    }


    public final void confirmExit() {
        // With unsaved quota changes, a dialog asks first. Its positive button leaves and its
        // negative button dismisses it.
        if (((allocationFragment != null && allocationFragment.hasQuotaChanged()))) {
            showDialogOfType(DialogType.DataAllocationChangeNoSaveDialog);
        } else {
            // Calls super directly because this class's onBackPressed leads back into confirmExit.
            super.onBackPressed();
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }
    }

    @Override
    public final void onBackPressed() {
        confirmExit();
    }

    @Override
    public final Context getContext() {
        return getBaseContext();
    }


    @Override
    public final void onDialogPositive(AppDialog dialog) {
        switch (dialog.getDialogType()) {
            // DataAllocationDialog reports a failed save. Positive retries the save, and negative
            // leaves the screen without saving.
            case DataAllocationDialog:
                saveVelraNexChanges();
                break;
            case DataAllocationChangeNoSaveDialog:
                super.onBackPressed();
                overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
            default:
                break;
        }
    }

    @Override
    public final void onDialogNegative(AppDialog dialog) {
        switch (dialog.getDialogType()) {
            case DataAllocationChangeNoSaveDialog:
                dialog.dismiss();
                break;
            case DataAllocationDialog:
                super.onBackPressed();
                overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
            default:
                break;
        }
    }

    /**
     * Requires an active network with the INTERNET capability. Otherwise the no-internet dialog is
     * shown through onVelraNexError(null). saveInProgress blocks a second submit until a
     * SendGroupUpdateRequest response or error clears it.
     */
    public final void saveVelraNexChanges() {
        ConnectivityManager manager = (ConnectivityManager)
                getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkCapabilities capabilities;
        Network currentNetwork;

        // getActiveNetwork returns null when there is no default network, and then hasInternet
        // stays false.
        currentNetwork = manager.getActiveNetwork();

        capabilities = manager.getNetworkCapabilities(currentNetwork);

        boolean hasInternet = false;

        if (currentNetwork != null) {

            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                hasInternet = true;
            }
        }

        if (hasInternet) {
            if (!saveInProgress && allocationFragment != null) {
                saveInProgress = true;
                // When nothing is allocated (total 0), allocations are reset before the device
                // list is read for the request.
                if (allocationFragment.mAllocatedTotal == 0L) {
                    allocationFragment.resetAllocations();
                }
                showDialogOfType(DialogType.LoadingSpinner);
                if (allocationFragment != null) {
                    dialogFlag = true;
                    String guid = controller.syncFetchPreference("guid", "");
                    VelraNexPlanConfig config = getVelraNexConfig();
                    // isRelative is true only when the group's quota type is Relative.
                    boolean isRelative = getVelraNexConfig().getVelraNexGroup().getQuotaType().equals(VelraNexQuotaTypeEnum.Relative);
                    List<VelraNexDevice> devices = allocationFragment.mDevices;
                    Logger.debug("PhoenixController", "--> asyncSendGroupUpdateRequest");
                    // On a normal return, the spinner and saveInProgress stay as they are until
                    // handleVelraNexSuccess or onVelraNexError clears them.
                    try {
                        controller.dataManager.updateGroupWithAlerts(guid, config, isRelative, devices);
                    } catch (Exception e) {
                        updateSpinner(false, false);
                        dismissDialogsOfType(DialogType.LoadingSpinner);
                        saveInProgress = false;
                        showDialogOfType(DialogType.DataAllocationDialog);
                        Logger.debug("PhoenixController", "Failed to communicate with service");
                    } finally {
                        Logger.debug("PhoenixController", "<-- asyncSendGroupUpdateRequest()");
                    }
                }
            }
        } else {
            onVelraNexError(null);
        }
    }


    /**
     * Retrieves the VelraNexPlanConfig related to the base plan
     *
     * @return the VelraNexPlanConfig describing the details of the shared plan
     *
     */
    @Override
    public final VelraNexPlanConfig getVelraNexConfig() {
        // Fetched once for the plan mode in the intent extras. With no extras it stays null, and
        // each later call tries again.
        if (velraNexConfig == null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                /* Get the plan type for this plan config */
                PlanModeTypeEnum planModeType = (PlanModeTypeEnum)bundle.getParcelable("ARG_PLAN_MODE_TYPE");

                // Retrieve the plan
                velraNexConfig = controller.syncFetchVelraNexConfigForPlanModeType(planModeType);
            }
        }

        return velraNexConfig;
    }

    @Override
    public final List<VelraNexDevice> getVelraNexDevices() {
        // Queried fresh on every call and not cached.
        return controller.syncFetchAllVelraNexDevices();
    }

    @Override
    public final void handleVelraNexSuccess(VelraNexResponse response) {
        // Only save replies are handled here. Replies to any other request go to the base class.
        if (response.getRequestType() == VelraNexRequestTypeEnum.SendGroupUpdateRequest) {
            dismissDialogsOfType(DialogType.LoadingSpinner);
            // A save reply that arrives when no save is pending only removes the spinner. A
            // successful save shows a toast and leaves through super.onBackPressed, which skips
            // the unsaved-change prompt in confirmExit.
            if (saveInProgress) {
                saveInProgress = false;
                Toast.makeText(this, R.string.ZeroRatedTime_Dialog_Save_Toast, Toast.LENGTH_SHORT).show();
                super.onBackPressed();
                overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
            }
        } else {
            super.handleVelraNexSuccess(response);
        }
    }

    @Override
    public final void onVelraNexError(VelraNexResponse response) {
        // A null response, sent by the no-internet path in saveVelraNexChanges, or an error for
        // any other request shows the no-internet dialog and leaves saveInProgress untouched.
        if (response != null &&
                response.getRequestType() ==
                        VelraNexRequestTypeEnum.SendGroupUpdateRequest) {
            dismissDialogsOfType(DialogType.LoadingSpinner);

            saveInProgress = false;

            showDialogOfType(DialogType.DataAllocationDialog);
        } else {
            showDialogOfType(DialogType.NoInternetDialog);
        }
    }


    @Override
    public final void reloadVelraNex() {
        // Does nothing until both the menu exists and the fragment is attached.
        if (optionsMenu != null && allocationFragment != null && allocationFragment.isAdded()) {
            MenuItem resetItem = optionsMenu.findItem(R.id.btn_reset);
            MenuItem saveItem = optionsMenu.findItem(R.id.btn_save);

            // Just in case there's only one member, disregard the reset button
            if (allocationFragment.mDevices.size() == 1) {
                resetItem.setVisible(false);
            }

            saveItem.setEnabled(allocationFragment.hasQuotaChanged());
            if (allocationFragment.mOverAllocated && resetItem.isVisible()) {
                resetItem.setEnabled(false);

            } else {
                if (resetItem.isVisible()) {
                    resetItem.setEnabled(true);
                }
            }

        }
    }


    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // A restored config takes precedence, so getVelraNexConfig does not fetch again.
        if (savedInstanceState.containsKey("shared_plan_config")) {
            velraNexConfig = (VelraNexPlanConfig) savedInstanceState.getParcelable("shared_plan_config");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The config is stored even when it is null. A restore then puts null back, and
        // getVelraNexConfig fetches it again.
        outState.putParcelable("shared_plan_config", velraNexConfig);
    }
}
