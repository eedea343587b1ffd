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
    public Object state;

    /**
     * The controller whose plan the states work on.
     */
    public final PlanStateController controller;

    public PlanStateHolder(PlanStateController controller) {
        this.controller = controller;
    }

    /**
     * Makes the given state current; the state keeps this holder to move on later.
     */
    public final void setState(ChannelHandler state) {
        this.state = state;
        state.onSet(this);
    }

    /**
     * Enters the first state: a shared plan that was already configured starts in the configured
     * state; any other plan starts in the setup state.
     */
    public final void enterFirstState() {
        if (this.controller.wasConfigured) {
            setState(new UsageStore());
        } else {
            setState(new SetupChannelHandler());
        }
    }
}
