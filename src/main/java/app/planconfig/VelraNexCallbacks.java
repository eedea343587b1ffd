/*
 * Contract between the shared-plan setup flow and its fragments. It declares enable toggles for
 * editing and for the verify, join and create buttons, plus event callbacks for plan lookup,
 * remote creation, device selection and removal, dialogs, names, errors, state reversal and the
 * roaming warning. Only isInitialized and hasPendingRequest return a value.
 */
package app.planconfig;

import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;

/**
 * Calls between the shared-plan setup flow and its fragments. VelraNexDevicesFragment stubs
 * every method except isInitialized.
 */
public interface VelraNexCallbacks {
    public boolean isInitialized();
    public void onPlanFound();
    public void onRemoteCreated(String planKey);
    public void setVerifyButtonEnabled(boolean enabled);
    public void setEditable(boolean enabled);


    public void onDeviceSelected(VelraNexDevice device);
    public void onDialogDismissed(AppDialog dialog);
    public void onJoinRequested(String Key);
    public void onCreateRequested();
    public void setJoinButtonEnabled(boolean enabled);
    public void setJoinEnabled(boolean enabled);
    public void onStateReversed(int lastState);
    public void setCreateButtonEnabled(boolean enabled);
    public void onSubmitRequested();
    public void onNameConfirmed(String name);
    public void onDeviceRemoved(VelraNexDevice device);
    public void onError(String message);
    public boolean hasPendingRequest();
    public void completePendingRequest(boolean success);
    public void onRoamingWarningAccepted();
}
