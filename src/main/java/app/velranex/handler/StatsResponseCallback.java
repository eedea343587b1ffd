package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.VelraNexManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * Responsible for the logic within a 'update usage' response.
 */
public final class StatsResponseCallback implements Callback<ResponseBody> {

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
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> value) {
        ServerResponseCodeEnum response;

        try {
            // If fromCode throws IllegalArgumentException, it is logged and the upstream callback
            // is not called.
            response = ServerResponseCodeEnum.fromCode(value.code());

            callback.onResponse(response);
        } catch (IllegalArgumentException e) {
            Logger.warn("StatsHandler", "Parser error. " + e.getMessage());
        }

    }

    /**
     * Transport failures are not passed on upstream.
     */
    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
