/*
 * Holds one request's settings, copied from a RequestConfig, together with the changing state of
 * its HttpURLConnection: the connection, an input stream, an attempt count and a cancelled flag.
 * open builds the connection for a URL, and readStream turns a response stream into a string. When
 * a timeout fires, ScheduledTimeout and TimeoutTask set cancelled and disconnect the connection
 * from the scheduler's thread, so these fields are shared across threads.
 */
package app.http;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpConnection {
    public final int id;
    public final String name;
    public final String host;
    public final String path;
    public final String token;
    public final String label;
    public final String agent;
    public final String region;
    public final String locale;
    public final String suffix;
    public final int connectTimeout;
    public final int readTimeout;
    public final Map<String, String> headers;
    public final ResponseListener listener;

    /**
     * Null until open succeeds, and reset to null at the start of every open; the timeout tasks
     * check it for null before disconnecting.
     */
    public HttpURLConnection connection = null;
    public DataInputStream input = null;
    public int attempts = 0;
    /**
     * Set to true only by the timeout tasks when a timeout fires; nothing in this class resets it.
     */
    public boolean cancelled;

    /**
     * The platform default verifier, captured once when the class loads.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Each check is passed unchanged to the platform default verifier, so a host is accepted
     * exactly when that verifier accepts it.
     */
    public static final HostnameVerifier ALLOW_ALL_HOSTS = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * Copies each field from the config; the headers map is assigned by reference, so it is the
     * same map the config holds.
     */
    public HttpConnection(RequestConfig config, ResponseListener listener) {
        this.id = config.id;
        this.name = config.name;
        this.host = config.host;
        this.path = config.path;
        this.token = config.token;
        this.label = config.label;
        this.agent = config.agent;
        this.region = config.region;
        this.locale = config.locale;
        this.suffix = config.suffix;
        this.connectTimeout = config.connectTimeout;
        this.readTimeout = config.readTimeout;
        this.headers = config.headers;
        this.listener = listener;
    }

    /**
     * Reads the stream as UTF-8 line by line and joins the lines with no separator, so line breaks
     * are dropped: "a\nb" becomes "ab". On success the reader is closed, which also closes the
     * stream; an IOException propagates before the close.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder buffer = new StringBuilder();
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = rd.readLine()) != null) {
            buffer.append(line);
        }
        rd.close();
        return buffer.toString();
    }

    /**
     * Sets up the connection but does not connect it. The same timeout is used for both connect
     * and read, input is enabled and caching is off. A malformed URL (a MalformedURLException is
     * an IOException) or an I/O failure is swallowed, and connection stays null.
     */
    public final void open(int timeout, String requestUrl) {
        // Cleared first so that a failed open never leaves an earlier connection in place.
        connection = null;
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            connection.setUseCaches(false);
        } catch (IOException e) {
            e.getMessage();
        }
    }

    @NonNull
    @Override
    public final String toString() {
        // Shows the label and the connection URL, or "null" before a successful open.
        return label + " - "
                + (connection != null ? connection.getURL() : "null");
    }
}
