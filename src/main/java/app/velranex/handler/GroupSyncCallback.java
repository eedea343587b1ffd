package app.velranex.handler;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import app.hibernation.Logger;
import app.listener.ResponseCallback;
import app.velranex.VelraNexManager;
import app.usage.model.GroupResponse;
import rest.b_2;
import rest.d;
import rest.z;

public final class GroupSyncCallback implements d<GroupResponse> {
    public final GroupHandler handler;
    public final ResponseCallback listener;

    public GroupSyncCallback(GroupHandler groupHandler, ResponseCallback groupSyncListener) {
        handler = groupHandler;
        listener = groupSyncListener;
    }

    @Override public void onFailure(b_2<GroupResponse> call, Throwable t) {

    }

    @Override public void onResponse(b_2<GroupResponse> call, z<GroupResponse> response) {
        GroupResponse body = response.b;

        if (body != null && !body.isEmpty()) {
            // Parse errors are caught here, unlike in the other group callbacks, so the listener
            // below is still notified when processing fails.
            try {
                GroupHandler.processGroupResponse(handler, body);
            } catch (IllegalArgumentException ex) {
                Logger.error("GroupHandler", "Parser error. " + ex.getMessage());
            }
        } else {
            ((VelraNexManager) VelraNexHelper.manager).finishRefresh(); // Just finish refreshing state if response is null or empty
        }

        ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.fromCode(response.a());
        listener.onResponse(responseCode);
    }
}
