/*
 * Debug screen inside the navigation drawer whose View-taking methods run debug actions. These
 * actions crash the app, open the dialog and data-generation screens, and send debug commands to
 * MdmBroadcastReceiver. Others reset the mobile or roaming plan, create a shared plan and handle
 * the battery-optimization exemption. Plan and shared-plan work goes through the inherited
 * controller. handleVelraNexSuccess reports group-create and device-deletion successes as toasts.
 * The NavigationDrawer built in onCreate is refreshed on every onResume.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dataplan.ui.DebugFragment;
import app.hibernation.Logger;
import app.phoenix.NavigationDrawer;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

import java.util.Date;
import java.util.List;

public class DebugActivity extends UsageViewBaseActivity {

    /**
     * Built in onCreate and used in onResume, so onResume depends on onCreate having run first.
     */
    public NavigationDrawer debugHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugFragment frag = new DebugFragment();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Slide animations apply to enter and exit only; the pop animations are 0, so none play.
        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, 0, 0);
        ft.replace(R.id.content_frame, frag);
        ft.commit();
        /*
         * Forces execution of all pending Fragment operations so that any Fragment added is immediately available.
         */
        fragmentManager.executePendingTransactions();

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with no flags: it is shown if hidden and hidden if shown.
        imm.toggleSoftInput(0, 0);

        // Setup drawer with empty container for debug screen
        setContentView(R.layout.drawer);
        // Inflated without a parent, then inserted at index 0 of content_container so it comes
        // before any children the drawer layout already holds there.
        final View contentView = getLayoutInflater().inflate(R.layout.phone_layout_empty, null);
        ViewGroup drawerContentLayout = (ViewGroup)this.findViewById(R.id.content_container);
        drawerContentLayout.addView(contentView, 0);

        // Setup debug drawer menu
        debugHelper = new NavigationDrawer(this, 0);
        // The title is set only when the drawer created a toolbar; otherwise mToolbarTitle is left
        // alone.
        if (debugHelper.mToolbar != null) {
            debugHelper.mToolbarTitle.setText("DEBUG");
        }
        debugHelper.setDrawerEnabled(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        debugHelper.refreshMenu();
    }

    public void onCrashTheApp(View view) {
        // Nothing here catches this exception, so it propagates out of the click handler.
        throw new RuntimeException("User initiated crash");
    }

    public void onDisplayDialogs(View view) {
        Intent intent = new Intent(this, DebugDialogActivity.class);
        startActivity(intent);
    }

    public void onGoToDataGeneration(View view) {
        Intent intent = new Intent(this, DebugDataGenerationActivity.class);
        startActivity(intent);
    }

    public void onGenerateUsage(View view) {
        // setClass makes the broadcast explicit, so only MdmBroadcastReceiver in this app receives
        // it, and the action is built from the package name. DebugDataGenerationActivity sends the
        // same debug_cmd_id with sub_task_id 6 and a payload; this one sends sub_task_id 5 with no
        // payload.
        Intent broadcastIntent = new Intent(getPackageName() + ".DEBUG_COMMANDS");
        broadcastIntent.setClass(this, MdmBroadcastReceiver.class);
        broadcastIntent.putExtra("secure_code", "ZbjksdjfVeom,NUa");
        broadcastIntent.putExtra("debug_cmd_id", 22);
        broadcastIntent.putExtra("sub_task_id", 5);
        sendBroadcast(broadcastIntent);
    }

    public void onClearMobilePlan(View view) {
        // Resets the first Mobile plan returned, and get(0) throws if none exists.
        // onClearRoamingPlan does the same for the Roaming type.
        List<PlanConfig> planConfigs = controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile);
        controller.syncResetPlan(planConfigs.get(0));
    }

    public void onClearRoamingPlan(View view) {
        List<PlanConfig> roamingConfig = controller.syncFetchPlanByType(PlanModeTypeEnum.Roaming);
        controller.syncResetPlan(roamingConfig.get(0));
    }

    public void onCreateVelraNex(View view) {
        // Create a shared plan
        VelraNexPlanConfig velraNex = controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        velraNex.setPlanModeType(PlanModeTypeEnum.Mobile);
        velraNex.setIsConfigured(true);
        velraNex.setStartDate(new Date());
        // The L suffix makes the last multiplication run in long arithmetic.
        velraNex.setUsageLimit(50 * 1024 * 1024L);
        velraNex.setUsageLimitAdjustmentDate(new Date());
        velraNex.setIntervalType(IntervalTypeEnum.Monthly);
        velraNex.setIntervalCount(1);
        velraNex.setIsRecurring(true);

        controller.syncUpdateVelraNexConfig(velraNex);

        // Set the display name
        final String displayName = "FancyPants";
        controller.syncUpdateVelraNexDeviceAndUserDisplayName(displayName);
        // Send request to server to create the plan with this name
        if (canSendVelraNexRequest(VelraNexRequestTypeEnum.SendGroupCreateRequest)) {
            String guid = controller.syncFetchPreference("guid", "");
            Logger.debug("PhoenixController", "--> asyncSendGroupCreateRequest");
            // A service failure is reported through updateSpinner (spinner hidden) and does not propagate.
            // The finally block logs the exit line on both paths.
            try {
                controller.dataManager.createGroup(guid);
            } catch (Exception e) {
                updateSpinner(false, false);
                Logger.debug("PhoenixController", "Failed to communicate with service");
            } finally {
                Logger.debug("PhoenixController", "<-- asyncSendGroupCreateRequest()");
            }
        }
    }

    @Override
    public final void handleVelraNexSuccess(VelraNexResponse response) {
        // Only group-create and device-deletion responses produce a toast; other request types are
        // ignored. The pin is read from the stored device's user's group at the moment the
        // response is handled.
        if (response.getRequestType() == VelraNexRequestTypeEnum.SendGroupCreateRequest) {
            String pinMessage = String.format("Plan created with pin %s", controller.syncFetchVelraNexDevice().getVelraNexUser().getVelraNexGroup().getGroupPin());
            Toast.makeText(getApplicationContext(), pinMessage, Toast.LENGTH_SHORT).show();
        } else if (response.getRequestType() == VelraNexRequestTypeEnum.SendDeviceDeletionRequest) {
            Toast.makeText(getApplicationContext(), "Device was deleted successfully", Toast.LENGTH_SHORT).show();
        }
    }

    public void onSetRegion(View view) {
        // Sends two commands. The first is debug_cmd_id 19 with sub_task_id 5, carrying the typed
        // region as sub_task_extra. The second follows 2000 ms later with the same command,
        // sub_task_id 1 and no extra. The region text is read once, before the first broadcast.
        EditText editText = (EditText)findViewById(R.id.region_text_view);
        Intent broadcastIntent = new Intent(getPackageName() + ".DEBUG_COMMANDS");
        broadcastIntent.setClass(this, MdmBroadcastReceiver.class);
        broadcastIntent.putExtra("secure_code", "ZbjksdjfVeom,NUa");
        broadcastIntent.putExtra("debug_cmd_id", 19);
        broadcastIntent.putExtra("sub_task_id", 5);
        broadcastIntent.putExtra("sub_task_extra", editText.getText().toString());
        sendBroadcast(broadcastIntent);

        // The no-argument Handler is bound to the looper of the thread calling onSetRegion, so the
        // delayed Runnable runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent broadcastIntent = new Intent(getPackageName() + ".DEBUG_COMMANDS");
                broadcastIntent.setClass(DebugActivity.this, MdmBroadcastReceiver.class);
                broadcastIntent.putExtra("secure_code", "ZbjksdjfVeom,NUa");
                broadcastIntent.putExtra("debug_cmd_id", 19);
                broadcastIntent.putExtra("sub_task_id", 1);
                sendBroadcast(broadcastIntent);
            }
        }, 2000);
    }

    @SuppressLint("DefaultLocale")
    public void onRequestIgnoreBatteryOptimizations(View view) {
        // Shows a toast instead of prompting when the exemption is already in place; otherwise
        // BatteryOptimizer makes the request.
        if (BatteryOptimizer.isIgnoringBatteryOptimizations(this)) {
            CharSequence text = "Battery optimizations are already being ignored.";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        } else {
            BatteryOptimizer.requestIgnoreBatteryOptimizations(this);
        }
    }

    @SuppressLint("DefaultLocale")
    public void onIgnoreBatteryOptimizationSettings(View view) {
        // Opens the system list of battery-optimization settings directly, whatever the current
        // exemption state.
        startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

}
