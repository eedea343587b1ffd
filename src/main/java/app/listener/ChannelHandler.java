/*
 * Callback contract for a handler that tracks PlanStateController instances, is notified of
 * PlanStateHolder events, and reports an integer type; NoOpChannelHandler implements it.
 */
package app.listener;

import app.phoenix.PlanStateHolder;

import app.phoenix.PlanStateController;

public interface ChannelHandler {
    void onAdd(PlanStateController planState);

    boolean onRemove(PlanStateController planState);

    void onSet(PlanStateHolder event);

    boolean contains(PlanStateController messenger);

    boolean handleEvent(PlanStateHolder msg, PlanStateController planState);

    void onClear();

    int getType();
}
