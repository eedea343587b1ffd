package app.listener;

import com.google.android.gms.internal.measurement.x_2;

import app.phoenix.PlanStateController;

/**
 * Handler for PlanStateController add, remove and lookup; getType tells implementations apart.
 */
public interface ChannelHandler {
    void onAdd(PlanStateController planState);

    boolean onRemove(PlanStateController planState);

    void onSet(x_2 event);

    boolean contains(PlanStateController messenger);

    boolean handleEvent(x_2 msg, PlanStateController planState);

    void onClear();

    int getType();
}
