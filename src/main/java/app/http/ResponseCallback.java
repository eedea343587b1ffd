/*
 * Adapts an OkHttp Callback to a listener whose method a receives the response body bytes or null.
 * A network failure, a response without a body, or an IOException while reading the body each
 * report null. The status code is read but not checked, so a non-success response with a body
 * still delivers its bytes.
 */
package app.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ResponseCallback implements Callback {

    public final androidx.fragment.app.e_2 listener;

    public ResponseCallback(androidx.fragment.app.e_2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        e.getMessage();
        listener.a(null);
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) {
        try {
            ResponseBody body = response.body();
            if (body != null) {
                response.code();
                // body.bytes() reads the whole body into memory before the listener sees it.
                listener.a(body.bytes());
            } else {
                listener.a(null);
            }
        } catch (IOException e) {
            listener.a(null);
        }
    }
}
