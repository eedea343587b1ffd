/*
 * Bridges server and migration events to the screens and sends shared plan group requests.
 * Listener callbacks may arrive on any thread; each one is wrapped in a UiEventTask with an event
 * code and posted to a Handler on the main looper, where run() picks its target from the
 * controller's fields at that moment. The request methods need responseHandler to be set first.
 * Each builds a VelraNexServerResponse carrying the request type and that handler, then either
 * posts a task to the VelraNexManager or, for leaving a group, answers at once.
 */
package app.plan;

import android.os.Handler;
import android.os.Looper;

import app.hibernation.Logger;


import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.DatabaseMigrationDialog;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPinRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;

import app.context2.ServiceLocator;

import app.velranex.ChangeGroupPinTask;
import app.velranex.CreateGroupTask;
import app.velranex.CreateUserTask;
import app.velranex.DeleteDeviceTask;
import app.velranex.GroupListUpdateTask;
import app.velranex.GroupUpdateTask;
import app.velranex.RegisterAfterCreateCallback;
import app.velranex.VelraNexManager;

import java.util.HashMap;
import java.util.List;

import plans.ServerActionListener;
import plans.VelraNexListener;
import plans.UsageResponseListener;

/**
 * Receives server events on any thread and replays them on the main thread, and sends shared plan
 * requests through the VelraNexManager.
 */
public final class VelraNexController implements ServerActionListener {
    public static volatile VelraNexController instance;
    public final HashMap<String, Long> velraNexCache;
    public final PlanConfigLoader planConfigLoader;
    /**
     * Bound to the main looper, so every UiEventTask runs on the main thread in the order it was
     * posted.
     */
    public final Handler handler;
    /**
     * listener, view and responseHandler are read only when a posted task runs, so a value set or
     * cleared in between decides who receives the event; each is null-checked there.
     */
    public UsageResponseListener.CompletionCallback listener;
    public UsageResponseListener view;
    public UsageResponseListener.Sentinel callback;
    public VelraNexListener responseHandler;

    {
        // Each instance registers itself with the ServiceLocator's server listeners as it is
        // built.
        ServiceLocator.getInstance().serverListeners.register(this);
        velraNexCache = new HashMap<String, Long>();
        planConfigLoader = new PlanConfigLoader();
        handler = new Handler(Looper.getMainLooper());
    }

    public static VelraNexManager getService() {
        return ServiceLocator.getInstance().velraNexManager;
    }

    @Override
    public final void onServerResponse(ServerResponseCodeEnum responseCode) {
        // Code 7 is later handed to responseHandler.onSuccess with the same response code.
        UiEventTask update = new UiEventTask(7, responseCode);
        handler.post(update);
    }

    @Override
    public final void onServerError(ServerResponseCodeEnum responseCode) {
        // Code 6 goes to responseHandler.onError with the response code.
        UiEventTask update = new UiEventTask(6, responseCode);
        handler.post(update);
    }

    @Override
    public final void onStart() {
        // Code 4 turns on the loading state of the attached screen.
        UiEventTask update = new UiEventTask(4);
        handler.post(update);
    }

    @Override
    public final void onCancel() {
        // Code 3 makes the attached screen's controller reconnect.
        UiEventTask update = new UiEventTask(3);
        handler.post(update);
    }

    @Override
    public final void onComplete() {
        // Code 1 reaches the CompletionCallback held in listener.
        UiEventTask update = new UiEventTask(1);
        handler.post(update);
    }

    @Override
    public final void onProgress(int progress) {
        // The two-int constructor sets code 2 itself; the value is a percentage, and 100 or more
        // closes the migration dialog.
        UiEventTask update = new UiEventTask(progress, 0);
        handler.post(update);
    }

    @Override
    public final void onRetry() {
        // Code 5 clears the RemainingUsageCalculator cache.
        UiEventTask update = new UiEventTask(5);
        handler.post(update);
    }

    public final void sendJoinAndRegisterRequest() {
        // Every request method does nothing while no responseHandler is set; results reach it
        // through the VelraNexServerResponse.
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendCombinedJoinAndRegisterRequest,
                    responseHandler));
            RegisterAfterCreateCallback registerCallback = new RegisterAfterCreateCallback(manager, response);
            // The create-user task gets a RegisterAfterCreateCallback holding the manager and the
            // response, through which the combined join and register result comes back; the task
            // is passed to the manager's postToHandler rather than run here.
            manager.postToHandler(new CreateUserTask(manager, registerCallback));
        }
    }

    public final void deleteDevice(String velraNexName, VelraNexDevice planDevice) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            // The device is set on the response as well as being passed to the task.
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendDeviceDeletionRequest,
                    responseHandler)).setVelraNexDevice(planDevice);
            manager.postToHandler(new DeleteDeviceTask(manager, velraNexName, planDevice, response));
        }
    }

    public final void createGroup(String groupName) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendGroupCreateRequest,
                    responseHandler));
            manager.postToHandler(new CreateGroupTask(manager, groupName, response));
        }
    }

    public final void fetchGroupWithPin(String groupName, String pin) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendGroupFetchRequestWithPin,
                    responseHandler));
            // The group is looked up by the PIN while it has no server id yet. Its answer goes to
            // this request alone, not to the screens' group refresh.
            VelraNexGroup group = manager.getGroup();
            // The PIN is set on the manager's own group object before the task is posted, so it
            // stays on that group after this call.
            group.setGroupPin(pin);
            manager.postToHandler(() -> manager.regularSyncRequests.getGroup(groupName, group, response));
        }
    }

    public final void leaveGroup(String groupName) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendGroupLeaveRequest,
                    responseHandler));
            // Leaving posts no task: the sync state is reset here, on the calling thread, and the
            // response gets Ok when the reset succeeds or InternalError when it does not.
            boolean reset = manager.resetSyncState();
            ServerResponseCodeEnum responseCode = reset ? ServerResponseCodeEnum.Ok : ServerResponseCodeEnum.InternalError;
            response.onResponse(responseCode);
        }
    }

    public final void updateGroupPin(String groupName, VelraNexPinRequestTypeEnum planPinRequest) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendGroupPinUpdateRequest,
                    responseHandler));
            manager.postToHandler(new ChangeGroupPinTask(manager, groupName, planPinRequest, response));
        }
    }

    public final void updateGroupWithAlerts(String groupName, VelraNexPlanConfig newPlanConfig, boolean forceUpdate, List devices) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendGroupUpdateRequest,
                    responseHandler));
            // Shares the SendGroupUpdateRequest type with updateGroupConfig; this variant uses
            // GroupUpdateTask and also passes the device list.
            manager.postToHandler(new GroupUpdateTask(manager, newPlanConfig, groupName, forceUpdate, devices, response));
        }
    }

    public final void updateGroupConfig(String groupName, VelraNexPlanConfig newPlanConfig, boolean forceUpdate) {
        if (responseHandler != null) {
            VelraNexManager manager = this.getService();
            VelraNexServerResponse response = (new VelraNexServerResponse(null,
                    VelraNexRequestTypeEnum.SendGroupUpdateRequest,
                    responseHandler));
            // Same request type as updateGroupWithAlerts, but GroupListUpdateTask is given no
            // device list.
            manager.postToHandler(new GroupListUpdateTask(manager, newPlanConfig, groupName, forceUpdate, response));
        }
    }

    // forwards listener events to the UI on the main thread
    public final class UiEventTask implements Runnable {
        /**
         * Event code from 1 to 7, chosen by the caller except that the progress constructor always
         * uses 2; any other code does nothing in run.
         */
        public final int eventType;
        /**
         * Set only by the constructor that takes a response code; null for the other events.
         */
        public ServerResponseCodeEnum responseCode;
        public int progress;

        public UiEventTask(int _eventType, ServerResponseCodeEnum response) {
            this.eventType = _eventType;
            this.responseCode = response;
        }

        public UiEventTask(int _eventType) {
            this.eventType = _eventType;
        }

        // progress event; the second argument only selects this overload
        public UiEventTask(int progress, int unused) {
            eventType = 2;
            this.progress = progress;
        }

        @Override
        public final void run() {
            // Copied before the switch; only codes 6 and 7 use it.
            ServerResponseCodeEnum responseCode = this.responseCode;
            VelraNexController controller = VelraNexController.this;

            switch (eventType) {
                case 1: {
                    UsageResponseListener.CompletionCallback listener = controller.listener;
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
                }
                case 2: {
                    UsageResponseListener view = controller.view;
                    if (view != null) {
                        // The attached view must be a UsageViewBaseActivity or this cast throws
                        // ClassCastException; the same holds for codes 3 and 4.
                        BaseActivity activity = (UsageViewBaseActivity) view;
                        int progress = this.progress;
                        Object[] args = new Object[]{progress};
                        Logger.d("UsageViewBaseActivity", Logger.format("onDatabaseMigrationProgress(%d)", args));
                        // Below 100 the progress dialog is queued. If the current dialog is that
                        // migration dialog and is showing, its bar and label are updated; for 42
                        // the label reads "42%". At 100 or above the dialog is dismissed instead.
                        if (progress < 100) {
                            activity.enqueueDialog(AppDialog.newInstance(DialogType.DatabaseMigrationProgressDialog, null), false);
                            AppDialog dialog = activity.getCurrentDialog();
                            if (dialog instanceof DatabaseMigrationDialog && dialog.getDialog() != null) {
                                DatabaseMigrationDialog progressDialog = (DatabaseMigrationDialog) dialog;
                                progressDialog.progressBar.setProgress(progress);
                                progressDialog.progressPercentageView.setText(String.format("%d%%", Integer.valueOf(progress)));
                            }
                            break;
                        }

                        activity.dismissDialogsOfType(DialogType.DatabaseMigrationProgressDialog);
                        // The engine database is usable again, so the connection is re-established.
                        activity.controller.onAppResume();
                    }
                    break;
                }
                case 3: {
                    UsageResponseListener view = controller.view;
                    if (view != null) {
                        BaseActivity activity = (UsageViewBaseActivity) view;
                        // A cancelled action drops the engine connection flag and reconnects.
                        activity.controller.connected = false;
                        activity.controller.onAppResume();
                    }
                    break;
                }
                case 4: {
                    UsageResponseListener view = controller.view;
                    if (view != null) {
                        UsageViewBaseActivity activity = (UsageViewBaseActivity) view;
                        Logger.d("UsageViewBaseActivity", "--> onUsageUpdated");
                        // A screen for which isNotAlarmsScreen is false gets no loading indicator.
                        if (activity.isNotAlarmsScreen()) {
                            activity.setLoading(true);
                        }
                    }
                    break;
                }
                case 5:
                    // The cache is cleared only while a view is attached.
                    if (controller.view != null) {
                        RemainingUsageCalculator.cache.clear();
                    }
                    break;
                case 6: {
                    VelraNexListener handler = controller.responseHandler;
                    if (handler != null) {
                        handler.onError(responseCode);
                    }
                    break;
                }
                case 7: {
                    VelraNexListener handler = controller.responseHandler;
                    if (handler != null) {
                        handler.onSuccess(responseCode);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
