/*
 * Drives the join-a-shared-plan screen through entering a group PIN, naming the device and showing
 * the joined plan. onAttach takes the host and its PlanStateController, which the callbacks below
 * use to read and advance the plan state. onViewCreated reads the plan config, starting step and
 * an optional preset PIN from the arguments, binds the views and picks which sections show for
 * that step. Progress then arrives through onPlanFound, onRemoteCreated and onStateReversed, which
 * animate sections in or out, while setJoinEnabled and setVerifyEnabled keep each button's
 * enabled, clickable and faded look together.
 */
package app.planconfig;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.hibernation.Logger;
import app.listener.ChannelHandler;
import app.phoenix.PlanStateController;
import app.utils.ViewUtils;

import app.phoenix.PlanStateHolder;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AlreadyPartOfPlanDialog;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

/**
 * Class that displays a shared plan join layout
 */
public class SharedJoinPlanFragment extends VelraNexDevicesFragment
{
    // ----------------------------------------------------------------------------------
    // LIFECYCLE
    // ----------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must implement PlanSetupHost; any other context fails here, before the view
        // exists, because the view setup and callbacks all read planState taken from the host.
        if (context instanceof BaseSetPlanFragment.PlanSetupHost) {
            host = (BaseSetPlanFragment.PlanSetupHost)context;
            planState = host.getPlanStateController();
        } else {
            throw new RuntimeException(context.toString() + " must implement IPlanSetup");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Detach the parent
        host = null;
        // Both references are dropped on detach, so the callbacks that read planState are only
        // usable between onAttach and onDetach.
        planState = null;
    }

    @Override
    public void onSubmitRequested() {
        // A submit request just moves the shared flow one step on through the controller.
        planState.advanceSharedState();
    }

    // ----------------------------------------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------------------------------------

    public static final int                 DEFAULT_STATE = 0;

    /**
     * Starting step, read from the "extra.shared.plan.state" argument: 1 shows the device name
     * step, 2 and 3 the joined plan, and any other value, the default 0 included, the PIN entry.
     */
    public int                              velraNexState = DEFAULT_STATE;
    /**
     * PIN from the arguments; at the default step it is typed into the PIN field, at steps 2 and 3
     * it is shown in an AlreadyPartOfPlanDialog.
     */
    public String                           presetPin = null;
    /**
     * Config from the arguments; at steps 1 to 3 the group PIN text is read from its group.
     */
    public VelraNexPlanConfig             planConfig = null;

    // Views
    public View                     pinTagline;
    public View                     deviceContainer;
    public View                     enterPinContainer;
    public BaseSetPlanFragment.UnitEditRow enterPinRow;
    public BaseSetPlanFragment.UnitEditRow deviceNameRow;
    public TextView                 pinText;
    public View                     pinContainer;
    public View                     connectedDevices;
    public View                     allDoneContainer;
    public Button                   verifyPinButton;
    public Button                   joinPlanButton;

    // ----------------------------------------------------------------------------------
    // ANNOTATED METHODS
    // ----------------------------------------------------------------------------------

    @Override
    public void setJoinButtonEnabled(final boolean enabled)
    {
        setJoinEnabled(enabled);
    }

    @Override
    public void setVerifyButtonEnabled(final boolean enabled)
    {
        setVerifyEnabled(enabled);
    }

    @Override
    public void onNameConfirmed(final String name)
    {
        // The confirmed name is not read here; the controller advances the shared state just as on
        // a submit request.
        planState.advanceSharedState();
    }

    @Override
    public void onStateReversed(int state)
    {
        // Reverse Initialization
        if (state == 0)
        {
            // Going back to state 0 brings the PIN entry back with an empty, focused field, hides
            // the device and connected-devices sections without animation, and turns both buttons
            // off.
            BaseSetPlanFragment.setVisibleAnimated(enterPinContainer, true, true);

            enterPinRow.editText.setText("");
            enterPinRow.editText.requestFocus();

            BaseSetPlanFragment.setVisibleAnimated(connectedDevices, false, false);
            BaseSetPlanFragment.setVisibleAnimated(deviceContainer, false, false);

            setVerifyEnabled(false);
            setJoinEnabled(false);
        }
    }

    @Override
    public void onRemoteCreated(String pin)
    {
        // The device list is rebuilt inside the connected-devices section before that section
        // fades in; the join screen passes false to populateDevices, the create screen true.
        ViewGroup parent = (ViewGroup)connectedDevices.findViewById(R.id.devices_container);
        populateDevices(parent, false);
        BaseSetPlanFragment.setVisibleAnimated(deviceContainer, false, true);
        BaseSetPlanFragment.setVisibleAnimated(connectedDevices, true, true);
        BaseSetPlanFragment.setVisibleAnimated(allDoneContainer, true, true);
    }

    @Override
    public void onPlanFound()
    {
        // The tagline is hidden at once rather than animated, while the PIN entry animates out and
        // the found plan's group PIN is shown above the device name step.
        pinTagline.setVisibility(View.GONE);
        BaseSetPlanFragment.setVisibleAnimated(enterPinContainer, false, true);
        // The controller's planConfig must be a VelraNexPlanConfig or this cast throws.
        pinText.setText(((VelraNexPlanConfig)planState.planConfig).getVelraNexGroup().getGroupPin());
        BaseSetPlanFragment.setVisibleAnimated(deviceContainer, true, true);

        // Show keyboard for device name
        showKeyboard(deviceNameRow.editText);
    }

    @Override
    public void setEditable(boolean enabled) {
        // Each view is null-checked, so the call skips views not yet bound; TYPE_NULL on a
        // disabled field keeps the soft keyboard from editing it.
        if (null != enterPinRow) {
            enterPinRow.editText.setInputType(enabled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
            enterPinRow.editText.setEnabled(enabled);
        }
        if (null != deviceNameRow) {
            deviceNameRow.editText.setInputType(enabled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
            deviceNameRow.editText.setEnabled(enabled);
        }
        if (null != verifyPinButton) {
            verifyPinButton.setEnabled(enabled);
        }
        if (null != joinPlanButton) {
            joinPlanButton.setEnabled(enabled);
        }
    }

    @Override
    public void onDialogDismissed(final AppDialog dialog)
    {
        // Any dismissed dialog turns Join back on, unless the controller is still loading, in
        // which case it stays off.
        if (!planState.isLoading) {
            setJoinEnabled(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles its clicks first; this adds only the PIN container, which becomes
        // a click target at steps 2 and 3.
        super.onClick(v);

        // Share the group pin
        if (v.getId() == R.id.pin_container) {
            if (null != getActivity()) {
                ViewUtils.shareGroupPin(getActivity(), ((VelraNexPlanConfig)planState.planConfig).getVelraNexGroup().getGroupPin());
            }
        }
    }

    // ----------------------------------------------------------------------------------
    // METHODS
    // ----------------------------------------------------------------------------------

    public final void setJoinEnabled(boolean enabled) {
        // Enabled, clickable and alpha change together, so an off button is both inert and drawn
        // at half opacity; before the button is bound the call does nothing.
        if (null != joinPlanButton) {
            joinPlanButton.setEnabled(enabled);
            joinPlanButton.setClickable(enabled);
            joinPlanButton.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Same rule as setJoinEnabled, for the verify button.
     */
    public final void setVerifyEnabled(boolean enabled) {
        if (null != verifyPinButton) {
            verifyPinButton.setEnabled(enabled);
            verifyPinButton.setClickable(enabled);
            verifyPinButton.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    // ----------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------------------------------------

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_plan_setup_shared_join;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A missing config or state only logs a warning and leaves the null or DEFAULT_STATE
        // default in place; the preset PIN is optional and logs nothing when absent.
        Bundle args = getArguments();
        if (null != args)
        {
            if (args.containsKey("extra.plan.config"))
            {
                planConfig = args.getParcelable("extra.plan.config");
            }
            else
            {
                Logger.warn("SharedJoinPlanFragment", "EXTRA_PLAN_CONFIG expected");
            }

            if (args.containsKey("extra.shared.plan.state"))
            {
                velraNexState = args.getInt("extra.shared.plan.state");
            }
            else
            {
                Logger.warn("SharedJoinPlanFragment", "EXTRA_SHARED_PLAN_STATE expected");
            }

            if (args.containsKey("extra.shared.plan.preset.pin"))
            {
                presetPin = args.getString("extra.shared.plan.preset.pin");
            }
        }

        // Device name
        deviceContainer = rootView.findViewById(R.id.device_container);
        deviceNameRow = new BaseSetPlanFragment.UnitEditRow(R.id.row_device_name, R.string.PlanConfigScreen_Shared_Device_Name, -1);
        ViewUtils.setEnterKeyDismiss(deviceNameRow.editText);
        deviceNameRow.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        deviceNameRow.editText.addTextChangedListener(new PlanNameWatcher(this));
        joinPlanButton = (Button)rootView.findViewById(R.id.join_shared_plan_button);
        joinPlanButton.setOnClickListener(new NameEditClickListener(this));

        // Enter pin
        enterPinContainer = rootView.findViewById(R.id.enter_pin_container);
        enterPinRow = new BaseSetPlanFragment.UnitEditRow(R.id.row_enter_pin, R.string.OnBoarding_Shared_PlanPin, -1);
        // The PIN field is tagged with the controller's current sharedKey before its watcher is
        // attached.
        String key = planState.sharedKey;
        enterPinRow.editText.setTag(key);
        ViewUtils.setEnterKeyDismiss(enterPinRow.editText);
        enterPinRow.editText.addTextChangedListener(new PlanNoteWatcher(this));
        verifyPinButton = (Button) rootView.findViewById(R.id.verify_pin_button);
        verifyPinButton.setOnClickListener(new RoamingWarningClickListener(this));

        // Pin
        pinContainer = rootView.findViewById(R.id.pin_container);
        pinText = (TextView)pinContainer.findViewById(R.id.text_pin);
        pinTagline = pinContainer.findViewById(R.id.text_tagline);

        // The shared-plan info link is hidden on the join screen, while the create screen makes it
        // a click target.
        rootView.findViewById(R.id.info_shared_plan).setVisibility(View.GONE);

        // Connected devices (hidden)
        connectedDevices = rootView.findViewById(R.id.connected_devices);
        BaseSetPlanFragment.setVisibleAnimated(connectedDevices, false, false);
        allDoneContainer = rootView.findViewById(R.id.all_done_container);
        // Set once every view is bound and the connected devices hidden, before the step switch
        // below fills them.
        ready = true;

        VelraNexPlanConfig config = planConfig;
        BaseSetPlanFragment.setVisibleAnimated(allDoneContainer, false, false);

        // State init
        switch (velraNexState)
        {
            // Step 1: Verify stays off and the PIN section hides without animation, while the
            // group PIN is taken from the argument config.
            case 1:
            {
                // Device name only (once entered PIN)
                BaseSetPlanFragment.setVisibleAnimated(enterPinContainer, false, false);
                BaseSetPlanFragment.setVisibleAnimated(connectedDevices, false, false);
                pinText.setText(config.getVelraNexGroup().getGroupPin());
                BaseSetPlanFragment.setVisibleAnimated(deviceContainer, true, false);

                // Set any previously entered plan key
                deviceNameRow.editText.setText(planState.planKey);

                // Show keyboard for device name
                showKeyboard(deviceNameRow.editText);

                setVerifyEnabled(false);
                PlanStateHolder stateHolder = planState.stateHolder;
                // Join is on only when a state holder exists and its state, cast to
                // ChannelHandler, contains the holder's controller; with no holder it stays off.
                setJoinEnabled(stateHolder != null ? ((ChannelHandler) stateHolder.state).contains(stateHolder.controller) : false);

                break;
            }

            case 2:
            case 3:
            {
                // PIN is hidden (once in plan)
                BaseSetPlanFragment.setVisibleAnimated(enterPinContainer, false, false);
                BaseSetPlanFragment.setVisibleAnimated(deviceContainer, false, false);
                int sharedRole = planState.sharedRole;
                // All-done shows when the shared role is neither 0 nor 2, or when the holder's
                // ChannelHandler reports type 2; e.g. role 1 shows it, while role 2 with type 1
                // hides it.
                BaseSetPlanFragment.setVisibleAnimated(allDoneContainer,
                        (sharedRole != 0 && sharedRole != 2) || ((ChannelHandler) planState.stateHolder.state).getType() == 2,
                        false);

                pinText.setText(config.getVelraNexGroup().getGroupPin());
                BaseSetPlanFragment.setVisibleAnimated(connectedDevices, true, false);
                populateDevices((ViewGroup) connectedDevices.findViewById(R.id.devices_container), false);

                // At these steps a tap on the PIN container shares the group PIN through onClick.
                pinContainer.setOnClickListener(this);

                // If a pin was preset, show it in a dialog
                if (null != presetPin && !presetPin.isEmpty()) {
                    // Here a preset PIN is not put in any field; the host shows it in an
                    // AlreadyPartOfPlanDialog instead.
                    host.showDialog(AlreadyPartOfPlanDialog.newInstance(presetPin));
                }

                break;
            }

            // Any other step value, 0 included, starts at PIN entry with Join off.
            default:
            {
                BaseSetPlanFragment.setVisibleAnimated(enterPinContainer, true, false);
                BaseSetPlanFragment.setVisibleAnimated(deviceContainer, false, false);
                BaseSetPlanFragment.setVisibleAnimated(connectedDevices, false, false);
                setJoinEnabled(false);

                // Prefill a preset pin, else a previously entered one
                if (null != presetPin && !presetPin.isEmpty()) {
                    // A preset PIN turns Verify on at once, a saved sharedKey turns it on only
                    // when nothing is loading, and with neither Verify stays off.
                    enterPinRow.editText.setText(presetPin);
                    setVerifyEnabled(true);
                } else if (null != planState.sharedKey && !planState.sharedKey.isEmpty()) {
                    enterPinRow.editText.setText(planState.sharedKey);
                    setVerifyEnabled(!planState.isLoading);
                } else {
                    setVerifyEnabled(false);
                }

                // The keyboard opens on the PIN field whether it was prefilled or left empty.
                showKeyboard(enterPinRow.editText);

                break;
            }
        }
    }
}
