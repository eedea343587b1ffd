package app.callback;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

/**
 * Receives the server response code of one shared-plan request.
 */
public interface ResponseCallback {
    void onResponse(ServerResponseCodeEnum responseCode);
}
