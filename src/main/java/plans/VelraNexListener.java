/*
 * Receives the outcome of a server call: a success code, a VelraNex response object, or an error
 * code.
 */
package plans;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;

public interface VelraNexListener {

	void onSuccess(ServerResponseCodeEnum successResponse);

	void onVelraNexResponse(VelraNexResponse velraNexResponse);

	void onError(ServerResponseCodeEnum errorResponse);


}
