// Stand-in for the Zendesk SDK's zendesk.support.RequestProvider (SDK not served). Without the SDK
// no request can reach the support service, so every request reports an error.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public class RequestProvider {
    public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
        if (callback != null) {
            callback.onError(new ErrorResponse() {
                @Override
                public String getReason() {
                    return "The support service is not available in this build.";
                }
            });
        }
    }
}
