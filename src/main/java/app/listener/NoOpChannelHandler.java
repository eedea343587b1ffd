package app.listener;

import com.google.android.gms.internal.measurement.x_2;

import app.phoenix.PlanStateController;

/**
 * Keeps no state: it contains nothing, handles nothing, and ignores add, set and clear.
 */
public class NoOpChannelHandler implements ChannelHandler {

    @Override
    public void onAdd(PlanStateController planState) {

    }

    @Override
    public boolean contains(PlanStateController planState) {
        return false;
    }

    @Override
    public boolean handleEvent(x_2 msg, PlanStateController planState) {
        return false;
    }

    @Override
    public boolean onRemove(PlanStateController planState) {
        // Reports success even though nothing was ever added.
        return true;
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onSet(x_2 msg) {

    }

    @Override
    public int getType() {
        return 4;
    }
}
