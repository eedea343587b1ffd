package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.callback.ResponseCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for the logic within a config response.
 */
public final class ConfigResponseCallback implements Callback<UserResponse> {

    /**
     * The handler for which the this callback runs.
     */
    public final ConfigHandler handler;

    /**
     * The response callback upstream of the handler.
     */
    public final ResponseCallback callback;

    /**
     * Constructs a config response callback.
     *
     * @param handler  for which the this callback runs
     * @param callback upstream of the handler
     */
    public ConfigResponseCallback(ConfigHandler handler, ResponseCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
        UserResponse user = response.body();
        // Devices are built only for a non-empty user, and the returned list is not kept here.
        if (user != null && !user.isEmpty()) {
            VelraNexHelper.buildVelraNexDevices(user);
        }

        // The status code is forwarded whether or not a body was present.
        callback.onResponse(ServerResponseCodeEnum.fromCode(response.code()));
    }

    /**
     * Transport failures are not passed on, so the upstream callback is not called.
     */
    @Override
    public final void onFailure(Call<UserResponse> call, Throwable t) {

    }
}
