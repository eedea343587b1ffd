/*
 * Builds HTTPS POST connections carrying a JSON string to the server and port in the app settings,
 * ready for HttpRequestRunner to execute.
 */
package app.network2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;

import app.config.AppConfig;
import app.http.BaseRequest;
import app.http.ConnectivityListener;
import app.http.HttpConnection;
import app.http.RequestConfig;
import app.http.ResponseListener;

public final class JsonPostRequest extends BaseRequest {
    public static final int DEFAULT_FLAGS = 0;
    public JsonPostRequest(AppConfig appConfig, ConnectivityListener configSupplier) {
        super(appConfig, configSupplier);
    }

    /**
     * Joins basePath and endpoint with a slash, takes the authorization from the inherited
     * callback and passes map as extra headers. The body bytes become the connection's input and
     * their count goes in attempts, which the runner uses as the fixed streaming length; a body of
     * {} gives 2.
     */
    public final HttpConnection buildPostRequest(String basePath, String endpoint, HashMap map, String body, ResponseListener responseListener) {
        AppConfig appConfig = this.settings;
        HttpConnection connection = new HttpConnection(new RequestConfig("https", appConfig.smartSenseServer, basePath + "/" + endpoint, appConfig.smartSensePort, "POST", "application/json; charset=utf-8", "", this.callback.getAuthorization(), LONG_TIMEOUT, READ_TIMEOUT, map), responseListener);
        byte[] bytes = body.getBytes();
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
        int length = bytes.length;
        connection.input = stream;
        connection.attempts = length;
        return connection;
    }
}
