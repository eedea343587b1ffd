package app.phoenix;

import app.data.UsageStore;
import app.listener.ChannelHandler;
import app.listener.SetupChannelHandler;

/**
 * Holds the current shared-plan setup state (a ChannelHandler) of a PlanStateController. A state
 * moves the holder on by handing it the next state.
 */
public final class PlanStateHolder {

    /**
     * The current state, a ChannelHandler.
     */
    public Object a;

    /**
     * The controller whose plan the states work on.
     */
    public final PlanStateController b;

    public PlanStateHolder(PlanStateController controller) {
        this.b = controller;
    }

    /**
     * Makes the given state current; the state keeps this holder to move on later.
     */
    public final void a(ChannelHandler state) {
        this.a = state;
        state.onSet(this);
    }

    /**
     * Enters the first state: a shared plan that was already configured starts in the configured
     * state; any other plan starts in the setup state.
     */
    public final void b() {
        if (this.b.wasConfigured) {
            a(new UsageStore());
        } else {
            a(new SetupChannelHandler());
        }
    }
}
