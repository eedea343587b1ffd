package app.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import database2.DatabaseMigrations;
import app.support.AppUtils;

import okhttp3.OkHttpClient;

/**
 * Holds what is needed to send HTTP requests with OkHttpClient.
 */
public final class HttpSender {

    /**
     * The HTTP response callback.
     */
    public final ConnectivityListener callback;

    /**
     * The target URL.
     */
    public URL url;

    /**
     * The server port.
     */
    public final int port;

    /**
     * The HTTP client.
     */
    public OkHttpClient client;
    public static final String DECODED_STRING = DatabaseMigrations.xorDecode(new byte[]{});


    /**
     * Initialize the HTTP sender.
     *
     * @param callback HTTP response callback
     * @param port     server port
     */
    public HttpSender(ConnectivityListener callback, int port) {
        this.callback = callback;
        this.port = port;
    }

    /**
     * Build the server URL from the host template and the port.
     *
     * @param port           server port
     * @param settingsFormat value used to format the host template
     * @param template       host or host template
     */
    public static URL buildUrl(int port, int settingsFormat, String template) throws MalformedURLException {
        if (template.matches("")) {
            template = AppUtils.formatLocale(template, settingsFormat);
        }
        String host = template;
        String scheme = "HTTPS";

        String url = scheme + "://" + host + ":" + port + "/mdmserver/xmlpost";
        return new URL(url);
    }

    public static OkHttpClient createClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            return builder.connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
