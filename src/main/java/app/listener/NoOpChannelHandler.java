/*
 * Handler that keeps nothing: it ignores adds, sets and clears, never claims to contain a
 * controller or handle an event, and reports type 4.
 */
package app.listener;

import app.phoenix.PlanStateHolder;

import app.phoenix.PlanStateController;

public class NoOpChannelHandler implements ChannelHandler {

    @Override
    public void onAdd(PlanStateController planState) {

    }

    @Override
    public boolean contains(PlanStateController planState) {
        return false;
    }

    @Override
    public boolean handleEvent(PlanStateHolder msg, PlanStateController planState) {
        return false;
    }

    @Override
    public boolean onRemove(PlanStateController planState) {
        // Removal reports success even though nothing was ever stored.
        return true;
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onSet(PlanStateHolder msg) {

    }

    @Override
    public int getType() {
        return 4;
    }
}
