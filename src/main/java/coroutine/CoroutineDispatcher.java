/*
 * Declares a coroutine context element that intercepts continuations and dispatches their
 * resumption; it is looked up through the singleton Key.
 */
package coroutine;

import org.jetbrains.annotations.NotNull;

import continuations.AppUsageCounter;

public interface CoroutineDispatcher extends CoroutineContext.Element {

    @NotNull
    public kotlinx.coroutines.internal.f_2 interceptContinuation(@NotNull AppUsageCounter continuation);

    public void dispatchResume(@NotNull Continuation<?> block);

    public static final class Key implements CoroutineContext.Key<CoroutineDispatcher> {
        public static final Key INSTANCE = new Key();
    }
    
    static int initDefaultFlags() {
        return 0;
    }
    
    /**
     * Computed when the interface is initialized; initDefaultFlags returns 0.
     */
    int DEFAULT_FLAGS = initDefaultFlags();
}
