/*
 * Asks the server to remove a given device from its group. The ids come from the device and its
 * user's group, and the admin password comes from the caller. They are gathered in a
 * DeviceRequest, copied into a string map and enqueued, and a DeviceResponseHandler built for that
 * device receives the result.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.handler.ApiVelraNexHelper;
import app.velranex.handler.DeviceUpdateCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.DeviceRequest;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

import java.util.HashMap;

public final class DeleteDeviceTask implements Runnable {
    public final VelraNexManager manager;
    public final String adminPassword;
    public final VelraNexDevice device;
    public final ResponseCallback callback;

    public DeleteDeviceTask(final VelraNexManager manager, final String adminPassword, final VelraNexDevice device, final VelraNexServerResponse listener) {
        this.manager = manager;
        this.adminPassword = adminPassword;
        this.device = device;
        this.callback = listener;
    }

    @Override
    public final void run() {
        ApiVelraNexHelper deviceHelper = manager.groupRequests;
        VelraNexManager.DeviceResponseHandler handler = manager.new DeviceResponseHandler(callback, device);
        Logger.d("DeviceHandler", "deleteDevice");
        Logger.d("DeviceHandler", "buildDeleteDeviceRequest");
        DeviceRequest request = new DeviceRequest();
        // Requires the device to have a user with a group; otherwise this chain of calls throws
        // NullPointerException.
        request.setGroupId(device.getVelraNexUser().getVelraNexGroup().getServerGroupId());
        request.setDeviceId(device.getDeviceId());
        request.setSimId(device.getSimId());
        request.setAdminPassword(adminPassword);
        // deleteDevice takes the fields as a map keyed by these wire names. HashMap accepts null
        // values, so a missing sim id goes in as a null entry.
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", request.getGroupId());
        map.put("device_id", request.getDeviceId());
        map.put("sim_id", request.getSimId());
        map.put("admin_password", request.getAdminPassword());
        deviceHelper.api.deleteDevice(map).enqueue(new DeviceUpdateCallback(handler));
    }
}
