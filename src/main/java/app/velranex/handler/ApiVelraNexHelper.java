/*
 * Stores the manager through the base constructor and builds one NarwhalApi client per instance,
 * which also overwrites the static manager that the base helpers read.
 */
package app.velranex.handler;

import com.velnovel.android.mdm.service.engine.rest.NarwhalApi;

import restclient.NarwhalApiFactory;
import listeners.ScreenListener;

public final class ApiVelraNexHelper extends VelraNexHelper {

    public final NarwhalApi api;

    public ApiVelraNexHelper(ScreenListener manager) {
        super(manager);
        this.api = NarwhalApiFactory.create();
    }//Constructor

}
