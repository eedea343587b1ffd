/*
 * Listener contract for VelraNex server results, with a plain response-code callback and one that
 * also reports the plan mode.
 */
package app.velranex;

import listeners.ResponseHandler;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public interface VelraNexListener extends ResponseHandler {

    void handleResponse(final ServerResponseCodeEnum responseCode);
    void handlePlanModeResponse(ServerResponseCodeEnum responseCode, PlanModeTypeEnum planMode);

}
