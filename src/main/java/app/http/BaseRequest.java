/*
 * Shared base for requests that holds the app settings and connectivity callback given at
 * construction. It also defines timeout constants built from TimeConstants.ONE_SECOND_MILLIS.
 */
package app.http;

import app.config.AppConfig;
import app.time.TimeConstants;

public abstract class BaseRequest {
    /**
     * The product is computed as a long and cast to int; with one second as 1000 ms this gives
     * 30000, and SHORT_TIMEOUT gives 5000.
     */
    public static final int LONG_TIMEOUT = (int) (30L * TimeConstants.ONE_SECOND_MILLIS);
    public static final int SHORT_TIMEOUT = (int) (5L * TimeConstants.ONE_SECOND_MILLIS);

    public static final int READ_TIMEOUT = (int) (30L * TimeConstants.ONE_SECOND_MILLIS);
    public static final int RETRY_TIMEOUT = (int) (5L * TimeConstants.ONE_SECOND_MILLIS);

    public final AppConfig settings;
    public final ConnectivityListener callback;

    public BaseRequest(AppConfig settings, ConnectivityListener callback) {
        this.settings = settings;
        this.callback = callback;
    }
}
