package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.listener.ResponseCallback;
import app.velranex.VelraNexManager;
import app.usage.model.GroupResponse;
import rest.b_2;
import rest.d;
import rest.z;

public final class PlanRefreshCallback implements d<GroupResponse> {
    public final GroupHandler handler;
    public final ResponseCallback listener;

    public PlanRefreshCallback(GroupHandler groupHandler, ResponseCallback groupRefreshListener) {
        handler = groupHandler;
        listener = groupRefreshListener;
    }

    @Override public void onFailure(b_2<GroupResponse> call, Throwable t) {

    }

    /**
     * A non-empty body is processed by GroupHandler. Otherwise only finishRefresh runs. The
     * listener is told afterwards, and an exception from processing skips it.
     */
    @Override public void onResponse(b_2<GroupResponse> call, z<GroupResponse> response) {
        GroupResponse body = response.b;

        if (body != null && !body.isEmpty()) {
            GroupHandler.processGroupResponse(handler, body);
        } else {
            ((VelraNexManager) VelraNexHelper.manager).finishRefresh(); // Just finish refreshing state if response is null or empty
        }

        ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.fromCode(response.a());
        listener.onResponse(responseCode);
    }
}
