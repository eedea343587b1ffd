package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.hibernation.Logger;
import app.listener.ResponseCallback;
import app.velranex.VelraNexManager;
import rest.b_2;
import rest.d;
import rest.z;

import okhttp3.ResponseBody;

/**
 * Maps response.a() through ServerResponseCodeEnum.fromCode and passes the result to the
 * registration handler.
 */
public final class DeviceListCallback implements d<ResponseBody> {
    public final ResponseCallback listener;

    public DeviceListCallback(VelraNexManager.DeviceRegistrationHandler deviceUpdateListener) {
        listener = deviceUpdateListener;
    }

    @Override public final void onFailure(b_2<ResponseBody> call, Throwable t) {

    }

    @Override public final void onResponse(b_2<ResponseBody> call, z<ResponseBody> response) {
        try {
            ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.fromCode(response.a());
            listener.onResponse(responseCode);
        } catch (IllegalArgumentException ex) {
            Logger.error("DeviceHandler", "Parser error. " + ex.getMessage());
        }
    }
}
