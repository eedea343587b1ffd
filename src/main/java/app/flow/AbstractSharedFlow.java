/*
 * Holds the slot array and subscriber counters of a shared flow. removeSlot decrements the count
 * while holding the flow's monitor, and only then calls the slot's c with this flow.
 */
package app.flow;

import kotlinx.coroutines.flow.u_2;
import kotlinx.coroutines.flow.v_2;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSharedFlow<S extends AbstractSharedFlowSlot<?>> {
    public S[] slots;
    public int subscriberCount;
    public int minCollectorIndex;

    public final void removeSlot(@NotNull v_2 slot) {
        synchronized (this) {
            this.subscriberCount--;
            if (this.subscriberCount == 0) {
                // Once no subscriber is left, the index starts again from zero.
                this.minCollectorIndex = 0;
            }
            slot.c((u_2) this);
        }
    }
}
