package app.velranex.handler;

import com.google.gson.reflect.TypeToken;

import app.usage.model.PlanConfig2;

import java.util.List;

/**
 * The subclass keeps List<PlanConfig2> as a Gson TypeToken, so the element type survives erasure.
 */
class PlanConfigListToken extends TypeToken<List<PlanConfig2>> {
    public PlanConfigListToken() {}
}
