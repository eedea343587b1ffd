/*
 * Receives the lifecycle of a server action (start, progress, retry, cancel, completion) plus
 * response or error codes.
 */
package plans;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public interface ServerActionListener {

	public void onServerResponse(ServerResponseCodeEnum responseCode);

	public void onServerError(ServerResponseCodeEnum error);

	void onStart();

	void onCancel();

	void onComplete();

	void onProgress(int progress);

	void onRetry();
}
