/*
 * Retrofit callback for a group refresh: a non-empty GroupResponse is processed by GroupHandler,
 * and a null or empty one ends the manager's group-detail refresh. The HTTP status then goes
 * through ServerResponseCodeEnum.fromCode to the refresh listener.
 */
package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.callback.ResponseCallback;
import app.velranex.VelraNexManager;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PlanRefreshCallback implements Callback<GroupResponse> {
    public final GroupHandler handler;
    public final ResponseCallback listener;

    public PlanRefreshCallback(GroupHandler groupHandler, ResponseCallback groupRefreshListener) {
        handler = groupHandler;
        listener = groupRefreshListener;
    }

    /**
     * Transport failures do nothing here, so the listener is not called for them.
     */
    @Override public void onFailure(Call<GroupResponse> call, Throwable t) {

    }

    @Override public void onResponse(Call<GroupResponse> call, Response<GroupResponse> response) {
        GroupResponse body = response.body();

        // An error status yields a null body in Retrofit and so lands in the else branch.
        if (body != null && !body.isEmpty()) {
            GroupHandler.processGroupResponse(handler, body);
        } else {
            ((VelraNexManager) VelraNexHelper.manager).finishRefreshingGroupDetails(); // Just finish refreshing state if response is null or empty
        }

        // Sent after the body is handled or the refresh is ended.
        ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.fromCode(response.code());
        listener.onResponse(responseCode);
    }
}
