/*
 * Drives the create-a-shared-plan screen, where the user sets a data limit, cycle start, usage
 * this cycle and a device name, then sees the plan's group PIN and connected devices.
 * onViewCreated reads the config, starting state and optional preset PIN from the arguments,
 * builds and fills the rows, and lays out the sections for that state. submitPlan, reached from
 * the create button or onSubmitRequested, either saves and advances the shared state or first asks
 * for a name, after which onNameConfirmed locks the name and saves. onRemoteCreated switches to
 * the created layout, and onDialogDismissed turns the create button back on.
 */
package app.planconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.plan.view.ErrorListener;
import app.hibernation.Logger;
import app.utils.ViewUtils;

import com.google.android.material.snackbar.Snackbar;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AlreadyPartOfPlanDialog;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.NoInternetDialog;
import com.velnovel.android.mdm.client.common.dialog.VelraNexEnterNameDialog;
import com.velnovel.android.mdm.client.common.dialog.VelraNexServerErrorDialog;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

/**
 * Class that displays a new shared plan layout
 */
public class VelraNexCreateFragment extends VelraNexDevicesFragment implements ErrorListener
{
    // ----------------------------------------------------------------------------------
    // LIFECYCLE
    // ----------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must implement PlanSetupHost; any other context fails here, before
        // onViewCreated reads planState.
        if (context instanceof BaseSetPlanFragment.PlanSetupHost) {
            host = (BaseSetPlanFragment.PlanSetupHost)context;
            planState = host.getPlanStateController();
        } else {
            throw new RuntimeException(context.toString() + " must implement IPlanSetup");
        }
    }

    @Override
    public void onDetach() {
        // Here the references are cleared before the base onDetach runs, the reverse of the join
        // screen's order.
        host = null;
        planState = null;

        super.onDetach();
    }

    // ----------------------------------------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------------------------------------

    public static final int                     DEFAULT_STATE = 0;

    /**
     * Starting state from the arguments: 0 restores a typed name, 2 shows the created plan
     * read-only, 3 shows it with plan fields editable; other values only get the defaults.
     */
    public int                                  velraNexState = DEFAULT_STATE;
    public String                               presetPin = null;
    /**
     * Source of the usage limit shown at start, where -1 means unlimited.
     */
    public VelraNexPlanConfig                 planConfig = null;

    // Name lock
    public boolean                              nameLocked;

    // Views
    public View                                 optionalContainer;
    /**
     * Assigned by showPlanPin, which onViewCreated calls, so it is bound before onRemoteCreated
     * sets its PIN text.
     */
    public View                                 planPinContainer;

    public BaseSetPlanFragment.UnitEditRow deviceNameRow;
    public View                                 devicesDivider;
    public ViewGroup                            devicesContainer;
    /**
     * connectedDevices is the whole section, devicesContainer the list inside it whose rows
     * onDeviceRemoved matches by tag.
     */
    public ViewGroup                            connectedDevices;

    public Button                               createPlanButton;

    // ----------------------------------------------------------------------------------
    // ANNOTATED METHODS
    // ----------------------------------------------------------------------------------

    @Override
    public void setCreateButtonEnabled(final boolean enabled)
    {
        setCreateEnabled(enabled);
    }

    @Override
    public void onSubmitRequested() {
        // A submit request from outside takes the same path as the create button, name prompt
        // included when the name is not yet locked.
        submitPlan();
    }

    @Override
    public void onNameConfirmed(String name)
    {
        // Hide the name edit
        if (!nameLocked)
        {
            // nameLocked makes hiding the row a one-time step; once set, submitPlan skips the name
            // dialog and setEditable no longer touches the name field.
            BaseSetPlanFragment.setVisibleAnimated(deviceNameRow.rowView, false, true);
            nameLocked = true;
        }

        // The name argument is not read here; the plan is saved before the shared state advances,
        // the same order submitPlan uses when the name is already locked.
        planState.savePlan();
        planState.advanceSharedState();
    }

    @Override
    public void onRemoteCreated(String pin)
    {
        // Disable edit for all elements
        setEditable(false);

        // Show group pin
        ((TextView) planPinContainer.findViewById(R.id.text_pin)).setText(pin);
        // The device list is built before its section is shown; the create screen passes true to
        // populateDevices.
        populateDevices((ViewGroup) connectedDevices.findViewById(R.id.devices_container), true);

        // Replace create button
        createPlanButton.setVisibility(View.GONE);
        // The PIN and optional sections animate in, while the divider and device list appear
        // without animation.
        BaseSetPlanFragment.setVisibleAnimated(planPinContainer, true, true);
        BaseSetPlanFragment.setVisibleAnimated(optionalContainer, true, true);
        BaseSetPlanFragment.setVisibleAnimated(devicesDivider, true, false);
        BaseSetPlanFragment.setVisibleAnimated(connectedDevices, true, false);
    }

    @Override
    public void onDeviceRemoved(VelraNexDevice device)
    {
        // Remove the view
        for (int i = 0; i < devicesContainer.getChildCount(); i++)
        {
            View view = devicesContainer.getChildAt(i);
            // Each device row is tagged with its server device id; the first matching row is
            // removed and a snackbar names the device, and if no row matches nothing changes.
            if (device.getServerDeviceId().equals(view.getTag()))
            {
                devicesContainer.removeView(view);
                Snackbar.make(rootView, String.format(getString(R.string.Device_Removed), device.getDisplayName()), Snackbar.LENGTH_LONG).show();
                break;
            }
        }
    }

    // ----------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------------------------------------

    @Override
    public void setEditable(boolean enabled)
    {
        Logger.debug("SharedSetPlanFragment", "togglePlanDetailsEditable.");
        // Turning editing off sets TYPE_NULL and disables the dropdowns and the unlimited
        // checkbox, so no plan field can change; the name field is skipped once nameLocked is set.
        dataLimitRow.editText.setRawInputType(enabled ? InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_NULL);
        dataLimitRow.editText.setEnabled(enabled);
        dataLimitRow.dropdownButton.setClickable(enabled);
        dataLimitRow.dropdownButton.setEnabled(enabled);
        unlimitedRow.checkBox.setEnabled(enabled);
        cycleDateRow.dropdownButton.setClickable(enabled);
        cycleDateRow.dropdownButton.setEnabled(enabled);

        if (!nameLocked)
        {
            deviceNameRow.editText.setInputType(enabled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        }
    }

    @Override
    public void onClick(View v)
    {
        // After the base handling, only the plan PIN container, tagged with R.id.plan_pin by
        // showPlanPin, shares the PIN; the null check is needed because casting a null tag to int
        // would throw.
        super.onClick(v);

        // Share the group pin
        if (null != v.getTag() && (int)v.getTag() == R.id.plan_pin) {
            if (null != getActivity()) {
                ViewUtils.shareGroupPin(getActivity(), ((VelraNexPlanConfig)planState.planConfig).getVelraNexGroup().getGroupPin());
            }
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_plan_setup_shared_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // As on the join screen, a missing config or state only logs a warning, and the preset PIN
        // is optional.
        Bundle args = getArguments();
        if (null != args) {
            if (args.containsKey("extra.plan.config")) {
                planConfig = args.getParcelable("extra.plan.config");
            } else {
                Logger.warn("SharedSetPlanFragment", "EXTRA_PLAN_CONFIG expected");
            }

            if (args.containsKey("extra.shared.plan.state")) {
                velraNexState = args.getInt("extra.shared.plan.state");
            } else {
                Logger.warn("SharedSetPlanFragment", "EXTRA_SHARED_PLAN_STATE expected");
            }

            if (args.containsKey("extra.shared.plan.preset.pin")) {
                presetPin = args.getString("extra.shared.plan.preset.pin");
            }
        }

        // The plan rows are built here before any value is filled in below.
        initDataLimitRow();
        cycleDateRow = new BaseSetPlanFragment.DropdownRow(R.id.row_cycle_start_date, R.string.PlanConfigScreen_Plan_Start);
        cycleDateRow.dropdownButton.setOnClickListener(this);

        // Device name
        deviceNameRow = new BaseSetPlanFragment.UnitEditRow(R.id.row_device_name, R.string.PlanConfigScreen_Shared_Device_Name, -1);
        ViewUtils.setEnterKeyDismiss(deviceNameRow.editText);
        deviceNameRow.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Every edit to the name is stored, trimmed, in planState.planKey by
        // DeviceNameTextWatcher.
        deviceNameRow.editText.addTextChangedListener(new DeviceNameTextWatcher(this));
        initUsedThisCycleRow();
        setupOptionalInfo();

        // The shared-plan info link is a click target here; state 3 hides it later.
        rootView.findViewById(R.id.info_shared_plan).setOnClickListener(this);
        devicesDivider = rootView.findViewById(R.id.connected_devices_divider);
        connectedDevices = (ViewGroup) rootView.findViewById(R.id.connected_devices);
        devicesContainer = (ViewGroup) connectedDevices.findViewById(R.id.devices_container);

        // Hidden for now
        BaseSetPlanFragment.setVisibleAnimated(connectedDevices, false, false);

        // Pin
        showPlanPin(false);

        // Bottom Buttons
        createPlanButton = (Button)rootView.findViewById(R.id.btn_create_plan);
        // Taps go through CreatePlanClickListener, which may show a roaming warning instead of
        // calling submitPlan.
        createPlanButton.setOnClickListener(new CreatePlanClickListener(this));

        // Set once every view is bound, before the values below are filled in.
        ready = true;

        VelraNexPlanConfig config = planConfig;
        setUsedThisCycle(planState.getAdjustedUsage());
        updateCycleDate(planState.computeStartDate(false), false);
        // The config's usage limit decides the mode: -1 passes true to setUnlimited, while any
        // other value, e.g. 500, passes false and, when the unlimited flag is then clear, goes to
        // setDataLimit.
        setUnlimited((config.getUsageLimit() == -1L), false);

        // Set the data limit amount
        if (!unlimited) {
            setDataLimit(config.getUsageLimit());
        }

        // Values other than 0, 2 and 3 leave the layout as set up above.
        switch (velraNexState)
        {
            case 0:
            {
                deviceNameRow.editText.setText(planState.planKey);
                break;
            }

            // State 2: the plan exists and is shown read-only, with the name row hidden, devices
            // listed and the group PIN visible.
            case 2:
            {
                // Disable edit for all elements
                setEditable(false);

                // Hide the name edit
                if (!nameLocked)
                {
                    BaseSetPlanFragment.setVisibleAnimated(deviceNameRow.rowView, false, false);
                    nameLocked = true;
                }

                BaseSetPlanFragment.setVisibleAnimated(optionalContainer, true, false);
                BaseSetPlanFragment.setVisibleAnimated(devicesDivider, true, false);
                BaseSetPlanFragment.setVisibleAnimated(connectedDevices, true, false);
                populateDevices((ViewGroup) connectedDevices.findViewById(R.id.devices_container), true);

                // Set the device name
                VelraNexDevice device = planState.planController.controller.syncFetchVelraNexDevice();
                // The name field shows the display name of the device the controller returns, or
                // stays empty when none is returned, and TYPE_NULL keeps it from being typed into.
                deviceNameRow.editText.setText(device != null ? device.getDisplayName() : "");
                deviceNameRow.editText.setInputType(InputType.TYPE_NULL);

                // Replace create button
                createPlanButton.setVisibility(View.GONE);

                showPlanPin(true);

                break;
            }

            // State 3 matches state 2 except that the plan fields stay editable, the info link is
            // hidden and a preset PIN is shown in an AlreadyPartOfPlanDialog.
            case 3:
            {
                setEditable(true);

                // Hide the name edit
                if (!nameLocked)
                {
                    BaseSetPlanFragment.setVisibleAnimated(deviceNameRow.rowView, false, false);
                    nameLocked = true;
                }

                BaseSetPlanFragment.setVisibleAnimated(optionalContainer, true, false);
                BaseSetPlanFragment.setVisibleAnimated(devicesDivider, true, false);
                BaseSetPlanFragment.setVisibleAnimated(connectedDevices, true, false);
                populateDevices((ViewGroup) connectedDevices.findViewById(R.id.devices_container), true);

                // Set the device name
                VelraNexDevice device = planState.planController.controller.syncFetchVelraNexDevice();
                deviceNameRow.editText.setText(device != null ? device.getDisplayName() : "");
                deviceNameRow.editText.setInputType(InputType.TYPE_NULL);

                // Replace create button
                createPlanButton.setVisibility(View.GONE);

                showPlanPin(true);

                rootView.findViewById(R.id.info_shared_plan).setVisibility(View.GONE);

                // If a pin was preset, pop up!
                if (null != presetPin && !presetPin.isEmpty()) {
                    host.showDialog(AlreadyPartOfPlanDialog.newInstance(presetPin));
                }

                break;
            }
        }
    }

    // ----------------------------------------------------------------------------------
    // METHODS
    // ----------------------------------------------------------------------------------

    @SuppressLint("CommitTransaction")
    public final void submitPlan() {
        // The button is turned off first so further taps do nothing; onDialogDismissed turns it
        // back on when the name, server error or no-internet dialog closes while nothing is
        // loading.
        setCreateEnabled(false);

        // With a locked name the plan is saved and advanced at once; otherwise
        // VelraNexEnterNameDialog asks for a name, prefilled from planKey, if a fragment manager
        // is available.
        if (nameLocked) {
            planState.savePlan();
            planState.advanceSharedState();
        } else {
            DialogFragment dialog = VelraNexEnterNameDialog.newInstance(planState.planKey);
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager().beginTransaction(), "name");
            }
        }
    }

    /**
     * Enabled, clickable and alpha change together, so an off button is inert and drawn at half
     * opacity; before the button is bound the call does nothing.
     */
    public final void setCreateEnabled(boolean enabled) {
        if (null != createPlanButton) {
            createPlanButton.setEnabled(enabled);
            createPlanButton.setClickable(enabled);
            createPlanButton.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    /**
     * The optional section starts hidden and is shown once the plan exists, in state 2 or 3 or
     * after onRemoteCreated.
     */
    public final void setupOptionalInfo() {
        rootView.findViewById(R.id.optional_info).setOnClickListener(this);
        optionalContainer = rootView.findViewById(R.id.optional_container);
        BaseSetPlanFragment.setVisibleAnimated(optionalContainer, false, false);
    }

    public final void showPlanPin(boolean show) {
        // Each call looks the container up again, tags it with its own id so onClick can recognise
        // it, and sets this fragment as its click listener.
        planPinContainer = rootView.findViewById(R.id.plan_pin);
        planPinContainer.setTag(R.id.plan_pin);
        planPinContainer.setOnClickListener(this);
        BaseSetPlanFragment.setVisibleAnimated(planPinContainer, show, false);

        // The PIN text comes from the controller's planConfig rather than the argument config, and
        // that object is cast to VelraNexPlanConfig.
        if (show) {
            TextView pinText = (TextView)planPinContainer.findViewById(R.id.text_pin);
            pinText.setText(((VelraNexPlanConfig)planState.planConfig).getVelraNexGroup().getGroupPin());
        }
    }

    // ----------------------------------------------------------------------------------
    // APP LIFECYCLE OVERRIDEN
    // ----------------------------------------------------------------------------------

    @Override
    public void onDialogDismissed(final AppDialog dialog)
    {
        // Only the name, server error and no-internet dialogs turn create back on, and only when
        // nothing is loading; any other dialog, such as AlreadyPartOfPlanDialog, leaves the button
        // as it is.
        if ((dialog instanceof VelraNexEnterNameDialog) || (dialog instanceof VelraNexServerErrorDialog) || (dialog instanceof NoInternetDialog)) {
            if (!planState.isLoading) {
                setCreateEnabled(true);
            }
        }
    }
}
