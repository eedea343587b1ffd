// Stand-in for the Zendesk SDK's zendesk.support.RequestProvider (SDK not served): sends the request
// (subject, description, tags, upload tokens, the identity's email) to <support url>/api/v2/requests.json
// on a worker thread and reports the created request, or the error, on the main thread.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public class RequestProvider {
    public void createRequest(final CreateRequest request, final ZendeskCallback<Request> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request created = null;
                String reason;
                try {
                    Identity identity = Zendesk.INSTANCE.getIdentity();
                    JSONObject comment = new JSONObject().put("body", request.getDescription())
                            .put("uploads", new JSONArray(request.getAttachments() != null ? request.getAttachments() : new java.util.ArrayList<String>()));
                    JSONObject body = new JSONObject().put("request", new JSONObject()
                            .put("subject", request.getSubject())
                            .put("comment", comment)
                            .put("tags", new JSONArray(request.getTags() != null ? request.getTags() : new java.util.ArrayList<String>()))
                            .put("requester", new JSONObject().put("email",
                                    identity instanceof AnonymousIdentity ? ((AnonymousIdentity) identity).getEmail() : null)));
                    String base = Zendesk.INSTANCE.getZendeskUrl();
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            (base.endsWith("/") ? base : base + "/") + "api/v2/requests.json").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = in != null ? in.read(buffer) : -1; n > 0; n = in.read(buffer)) {
                        answer.write(buffer, 0, n);
                    }
                    String text = answer.toString("UTF-8");
                    if (status == 201) {
                        created = new Request(new JSONObject(text).getJSONObject("request").getString("id"));
                        reason = null;
                    } else {
                        reason = "HTTP " + status + ": " + text;
                    }
                } catch (Exception e) {
                    reason = String.valueOf(e);
                }
                final Request result = created;
                final String error = reason;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(new ErrorResponse() {
                                @Override
                                public String getReason() {
                                    return error;
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }
}
