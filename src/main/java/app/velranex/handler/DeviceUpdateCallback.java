/*
 * Retrofit callback that turns the HTTP outcome of a device update request into a
 * ServerResponseCodeEnum for a VelraNexManager.DeviceResponseHandler, held as a ResponseCallback.
 */
package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.hibernation.Logger;
import app.callback.ResponseCallback;
import app.velranex.VelraNexManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * Maps response.code() through ServerResponseCodeEnum.fromCode and passes the result to the update
 * handler.
 */
public final class DeviceUpdateCallback implements Callback<ResponseBody> {
    public final ResponseCallback listener;

    public DeviceUpdateCallback(VelraNexManager.DeviceResponseHandler deviceUpdateListener) {
        listener = deviceUpdateListener;
    }

    /**
     * A request that never produced a reply has no status, so Unknown is sent.
     */
    @Override public final void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.error("DeviceHandler", "Request failed. " + t.getMessage());
        listener.onResponse(ServerResponseCodeEnum.Unknown);
    }

    /**
     * Every reply Retrofit delivers here, error statuses included, is reduced to its status code.
     */
    @Override public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.fromCode(response.code());
            listener.onResponse(responseCode);
        } catch (IllegalArgumentException ex) {
            // If fromCode rejects the status, the error is logged and the handler is not notified.
            Logger.error("DeviceHandler", "Parser error. " + ex.getMessage());
        }
    }
}
