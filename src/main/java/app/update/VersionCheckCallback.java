/*
 * Ends a ClientVersionCheckService job once its version request completes. A response code is
 * mapped to ServerResponseCodeEnum; only 200 shows the update notification, and any non-null body
 * is stored through ClientVersionCheckService.storeVersionInfo. Both the response and the failure
 * path end by calling jobFinished on the service's jobParameters with rescheduling off.
 */
package app.update;

import android.util.Log;

import androidx.annotation.NonNull;

import com.lorsatia.appsupport.versionCheck.ClientVersionCheckService;
import com.lorsatia.appsupport.versionCheck.ServerResponseCodeEnum;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VersionCheckCallback implements Callback<UpdateResponse> {

    public final ClientVersionCheckService service;

    public VersionCheckCallback(ClientVersionCheckService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(
            @NonNull Call<UpdateResponse> call,
            @NonNull Response<UpdateResponse> response) {
        ClientVersionCheckService service = this.service;
        try {
            ServerResponseCodeEnum responseCode;

            // Codes outside the ten listed, such as 302 or 503, map to Unknown.
            switch (response.code()) {
                case 200:
                    responseCode = ServerResponseCodeEnum.Ok;
                    break;
                case 204:
                    responseCode = ServerResponseCodeEnum.NoResponse;
                    break;
                case 304:
                    responseCode = ServerResponseCodeEnum.NotModified;
                    break;
                case 401:
                    responseCode = ServerResponseCodeEnum.Unauthorized;
                    break;
                case 403:
                    responseCode = ServerResponseCodeEnum.Forbidden;
                    break;
                case 400:
                    responseCode = ServerResponseCodeEnum.BadRequest;
                    break;
                case 410:
                    responseCode = ServerResponseCodeEnum.Gone;
                    break;
                case 500:
                    responseCode = ServerResponseCodeEnum.InternalError;
                    break;
                case 501:
                    responseCode = ServerResponseCodeEnum.NotImplemented;
                    break;
                case 404:
                    responseCode = ServerResponseCodeEnum.NotFound;
                    break;
                default:
                    responseCode = ServerResponseCodeEnum.Unknown;
                    break;
            }
            String.format(Locale.CANADA, "<--> onResponse(%s)", responseCode.name());
            if (responseCode == ServerResponseCodeEnum.Ok) {
                // Shown only for Ok; 204, 304 and every error code skip the notification.
                ClientVersionCheckService.showUpdateNotification(service);
            }
            // Retrofit gives a null body for any non-2xx response and for 204, so those never
            // reach storeVersionInfo.
            if (response.body() != null) {
                ClientVersionCheckService.storeVersionInfo(response.body());
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the steps above is only logged, so the job is still
            // finished below.
            Log.w("VersionCheckCallback", "onResponse: " + e.getMessage(), e);
        }
        // Must be called so the scheduler releases the job; false asks it not to retry, leaving
        // the next scheduled run to try again.
        service.jobFinished(service.jobParameters, false /* useJobReschedule */);

    }

    @Override
    public final void onFailure(
            @NonNull Call<UpdateResponse> call,
            @NonNull Throwable throwable) {
        ClientVersionCheckService service = this.service;
        /*
          if we fail to get versions info, we won't retry and wait till the next scheduled check
         */
        service.jobFinished(service.jobParameters, false /* useJobReschedule */);

    }
}
