/*
 * Registers this device with the server under its user and group. Like CreateGroupTask, it first
 * pushes any shared mobile plan config to the event bus. It then fills a DeviceRequest from the
 * device and its user and enqueues it, and DeviceListCallback passes the reply to a
 * DeviceRegistrationHandler that wraps the caller's callback.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.handler.ApiVelraNexHelper;
import app.velranex.handler.DeviceListCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.DeviceRequest;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;

public final class RegisterDeviceTask implements Runnable {
    public final VelraNexManager manager;
    public final ResponseCallback callback;

    public RegisterDeviceTask(final VelraNexManager manager, final ResponseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PlanConfig sharedConfig = manager.getMobilePlanConfig();
        if (sharedConfig != null) {
            manager.eventBus.updatePlanConfig(sharedConfig);
            manager.eventBus.helper.broadcastSyncEvent(sharedConfig);
        }
        ApiVelraNexHelper deviceHelper = manager.groupRequests;
        VelraNexDevice device = manager.getDevice();
        VelraNexManager.DeviceRegistrationHandler handler = manager.new DeviceRegistrationHandler(callback);
        Logger.d("DeviceHandler", "registerDevice");
        Logger.d("DeviceHandler", "buildRegisterDeviceRequest");
        DeviceRequest request = new DeviceRequest();
        // Both ids come through the device's user, so a device without a user or group throws
        // NullPointerException here.
        request.setGroupId(device.getVelraNexUser().getVelraNexGroup().getServerGroupId());
        request.setUserId(device.getVelraNexUser().getServerUserId());
        request.setDeviceId(device.getDeviceId());
        request.setSimId(device.getSimId());
        request.setDeviceDisplayName(device.getDisplayName());
        deviceHelper.api.registerDevice(request).enqueue(new DeviceListCallback(handler));
    }
}
