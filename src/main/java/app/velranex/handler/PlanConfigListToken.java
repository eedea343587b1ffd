package app.velranex.handler;

import com.google.gson.reflect.TypeToken;

import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.PlanConfig;

import java.util.List;

/**
 * The subclass keeps List<PlanConfig> as a Gson TypeToken, so the element type survives erasure.
 */
class PlanConfigListToken extends TypeToken<List<PlanConfig>> {
    public PlanConfigListToken() {}
}
