/*
 * Base for shared-plan fragments that draws the plan's member devices. populateDevices clears a
 * container, adds one row per device the controller returns with admin rows at the top, and
 * appends this phone when the list lacks it. createDeviceRow chooses each row's layout and label;
 * for the current non-admin member it adds a remove control that stores the device in planState
 * and opens a confirmation dialog. The callback methods have empty bodies and hasPendingRequest
 * returns false, so a subclass that overrides none of them ignores every event.
 */
package app.planconfig;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.view.CustomTextView;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;

public abstract class VelraNexDevicesFragment extends BaseSetPlanFragment implements VelraNexCallbacks {
    public final View createDeviceRow(final ViewGroup viewGroup, final VelraNexDevice device, final boolean isCurrentDevice) {

        View deviceRow;

        // Admin devices always use the admin layout, labelled as this device or as the plan admin
        // according to isCurrentDevice.
        if (device.getIsAdmin()) {

            deviceRow = getLayoutInflater().inflate((R.layout.shared_plan_connected_device_row_admin), viewGroup, false);

            if (isCurrentDevice) {
                ((CustomTextView) deviceRow.findViewById(R.id.text_this_device)).setText(getString(R.string.PlanConfigScreen_Shared_This_Device));
            }
            else {
                ((CustomTextView) deviceRow.findViewById(R.id.text_this_device)).setText(getString(R.string.PlanConfigScreen_Shared_Plan_Admin));
            }
        }
        else {
            // For a non-admin, isCurrentDevice selects the user layout with a visible remove
            // control; otherwise the admin layout is reused with the settings icon hidden and a
            // mobile icon.
            if (isCurrentDevice) {
                deviceRow = getLayoutInflater().inflate((R.layout.shared_plan_connected_device_row_user), viewGroup, false);
                deviceRow.findViewById(R.id.remove_member_container).setVisibility(View.VISIBLE);

                deviceRow.findViewById(R.id.remove_member_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected device is stored in planState before the dialog opens; the
                        // bundle carries only the display name shown in the dialog.
                        planState.selectedDevice = device;
                        Bundle args = new Bundle();
                        args.putString("device_to_delete", device.getDisplayName());
                        host.showDialog(AppDialog.newInstance(DialogType.VelraNexRemoveMemberConfirmationDialog, args));
                    }
                });


            }
            else {
                deviceRow = getLayoutInflater().inflate((R.layout.shared_plan_connected_device_row_admin), viewGroup, false);
                VelraNexDevice currentDevice = planState.planController.controller.syncFetchVelraNexDevice();

                // This depends on VelraNexDevice.equals to recognise this phone among plain
                // member rows.
                if (device.equals(currentDevice)) {
                    ((CustomTextView) deviceRow.findViewById(R.id.text_this_device)).setText(getString(R.string.PlanConfigScreen_Shared_This_Device));
                }
                else {
                    ((CustomTextView) deviceRow.findViewById(R.id.text_this_device)).setText(getString(R.string.PlanConfigScreen_Shared_Member));
                }

                deviceRow.findViewById(R.id.ic_cog).setVisibility(View.GONE);
                ((IcomoonIcon) deviceRow.findViewById(R.id.ic_device)).setText(getString(R.string.ic_mobile));
            }
        }

        TextView viewDisplayName = (TextView) deviceRow.findViewById(R.id.txt_plan_member_display_name);
        viewDisplayName.setText(device.getDisplayName());
        // Each row is tagged with its server device id.
        deviceRow.setTag(device.getServerDeviceId());

        return deviceRow;
    }



    /**
     * With chooseActive true, the current device's admin flag is passed as isCurrentDevice for
     * every row. When this phone is admin, each admin row is then labelled as this device and each
     * member row gets the remove control. With false, rows are labelled by role only.
     */
    public final void populateDevices(ViewGroup deviceParent, boolean chooseActive){
        VelraNexDevice currentDevice = planState.planController.controller.syncFetchVelraNexDevice();
        VelraNexDevice storedDevice = planState.planController.controller.syncFetchVelraNexDevice();
        // The current device's display name is replaced with the stored device's name, or an empty
        // string when none is stored.
        currentDevice.setDisplayName(storedDevice != null ? storedDevice.getDisplayName() : "");
        // Clearing first means repeated calls rebuild the list instead of appending to it.
        deviceParent.removeAllViews();

        boolean addCurrentDevice = true;

        for (VelraNexDevice device : planState.planController.controller.syncFetchAllVelraNexDevices()) {

            // Matching is by server device id; a match means the current device is already drawn
            // from the list.
            if(currentDevice.getServerDeviceId().equals(device.getServerDeviceId())) {
                addCurrentDevice = false;
            }

            View devicesRow;
            if (chooseActive) {
                devicesRow = createDeviceRow(deviceParent, device, currentDevice.getIsAdmin());
            }else{
                devicesRow = createDeviceRow(deviceParent, device, false);
            }
            if (device.getIsAdmin()) {
                // Inserting at index 0 puts admin rows above members; with several admins, the
                // last one added ends up first.
                deviceParent.addView(devicesRow,0);
            }
            else {
                deviceParent.addView(devicesRow);
            }



        }

        // The current device is added only when the list lacked it, following the same
        // admin-at-top rule.
        if (addCurrentDevice) {
            View currentRow;
            if (chooseActive) {
                currentRow = createDeviceRow(deviceParent, currentDevice, currentDevice.getIsAdmin() ? true : false);
            }else {
                currentRow = createDeviceRow(deviceParent, currentDevice, false);
            }
            if (currentDevice.getIsAdmin()) {
                deviceParent.addView(currentRow, 0);
            }
            else {
                deviceParent.addView(currentRow);
            }
        }
    }


    /**
     * Empty body, like the other callbacks below: a subclass must override one for it to react.
     */
    @Override
    public void onStateReversed(int newState) {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void onPlanFound() {

    }

    @Override
    public void onRemoteCreated(String name) {

    }

    @Override
    public void setVerifyButtonEnabled(boolean enabled) {

    }

    @Override
    public void onDeviceSelected(VelraNexDevice device) {

    }

    @Override
    public void onDialogDismissed(AppDialog dialog) {

    }

    @Override
    public void onJoinRequested(String planKey) {

    }

    @Override
    public void onCreateRequested() {

    }

    @Override
    public void setJoinEnabled(boolean enabled) {

    }

    @Override
    public void setJoinButtonEnabled(boolean enabled) {

    }

    @Override
    public void setCreateButtonEnabled(boolean enabled) {
    }

    @Override
    public void onSubmitRequested() {
    }

    @Override
    public void onNameConfirmed(String name) {
    }

    @Override
    public void onDeviceRemoved(VelraNexDevice device) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public boolean hasPendingRequest() {
        // Always false here, so callers see no pending request unless a subclass overrides this.
        return false;
    }

    @Override
    public void completePendingRequest(boolean success) {
    }

    @Override
    public void onRoamingWarningAccepted() {
    }
}
