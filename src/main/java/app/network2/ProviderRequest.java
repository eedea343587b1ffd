/*
 * Adds nothing to BaseRequest; it only passes the settings and connectivity listener to the
 * inherited constructor.
 */
package app.network2;

import app.config.AppConfig;
import app.http.BaseRequest;
import app.http.ConnectivityListener;

public final class ProviderRequest extends BaseRequest {
    public ProviderRequest(AppConfig appConfig, ConnectivityListener configSupplier) {
        super(appConfig, configSupplier);
    }
}
