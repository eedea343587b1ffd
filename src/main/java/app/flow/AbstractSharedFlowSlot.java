/*
 * Abstract slot whose subclasses decide in allocateLocked whether a given creator of type F may
 * take it.
 */
package app.flow;

public abstract class AbstractSharedFlowSlot<F> {
    public abstract boolean allocateLocked(F creator);
}
