/*
 * Retrofit callback for a group request: a non-empty body goes to
 * GroupHandler.processGroupResponse, and a null or empty body ends the manager's group-detail
 * refresh. In both cases the HTTP status is then mapped through ServerResponseCodeEnum.fromCode
 * and sent to the listener.
 */
package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.hibernation.Logger;
import app.callback.ResponseCallback;
import app.velranex.VelraNexManager;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GroupSyncCallback implements Callback<GroupResponse> {
    public final GroupHandler handler;
    public final ResponseCallback listener;

    public GroupSyncCallback(GroupHandler groupHandler, ResponseCallback groupSyncListener) {
        handler = groupHandler;
        listener = groupSyncListener;
    }

    /**
     * Nothing runs on transport failure, so the listener hears only about replies that arrive.
     */
    @Override public void onFailure(Call<GroupResponse> call, Throwable t) {

    }

    @Override public void onResponse(Call<GroupResponse> call, Response<GroupResponse> response) {
        GroupResponse body = response.body();

        if (body != null && !body.isEmpty()) {
            // Only the body processing is guarded; an IllegalArgumentException from it is logged,
            // and the status is still reported below.
            try {
                GroupHandler.processGroupResponse(handler, body);
            } catch (IllegalArgumentException ex) {
                Logger.error("GroupHandler", "Parser error. " + ex.getMessage());
            }
        } else {
            ((VelraNexManager) VelraNexHelper.manager).finishRefreshingGroupDetails(); // Just finish refreshing state if response is null or empty
        }

        // Runs after either branch, so the listener is called once per reply that arrives.
        ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.fromCode(response.code());
        listener.onResponse(responseCode);
    }
}
