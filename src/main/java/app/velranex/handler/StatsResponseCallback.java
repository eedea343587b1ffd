package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import listeners.ResponseCallback;
import app.hibernation.Logger;
import velranex.VelraNexManager;

import rest.z;

import okhttp3.ResponseBody;

/**
 * Responsible for the logic within a 'update usage' response.
 */
public final class StatsResponseCallback implements od.d<ResponseBody> {

    /**
     * The response callback upstream of the handler.
     */
    public final ResponseCallback callback;

    /**
     * Constructs a stats response callback.
     *
     * @param callback the callback upstream of the the handler
     */
    public StatsResponseCallback(VelraNexManager.StatsReportHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(od.b_2<ResponseBody> call, z<ResponseBody> value) {
        ServerResponseCodeEnum response;

        try {
            // If fromCode throws IllegalArgumentException, it is logged and the upstream callback
            // is not called.
            response = ServerResponseCodeEnum.fromCode(value.a());

            callback.onResponse(response);
        } catch (IllegalArgumentException e) {
            Logger.warn("StatsHandler", "Parser error. " + e.getMessage());
        }

    }

    /**
     * Transport failures are not passed on upstream.
     */
    @Override
    public final void onFailure(od.b_2<ResponseBody> call, Throwable t) {

    }
}
