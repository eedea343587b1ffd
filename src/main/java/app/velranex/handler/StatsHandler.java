package app.velranex.handler;

import com.velnovel.android.mdm.service.engine.rest.NarwhalApi;

import listeners.ScreenListener;
import restclient.NarwhalApiFactory;

/**
 * Handles communications to the Data Usage API.
 */
public final class StatsHandler extends VelraNexHelper {

    /**
     * API client used for requests.
     */
    public final NarwhalApi api;

    /**
     * Gives this handler its own API client; the listener goes to VelraNexHelper.
     */
    public StatsHandler(ScreenListener manager) {
        super(manager);

        api = NarwhalApiFactory.create();
    }
}
