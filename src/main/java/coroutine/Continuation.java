package coroutine;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.CoroutineContext;

/**
 * Interface representing a continuation after a suspension point that returns value of type `T`.
 */
public interface Continuation<T> {

    /**
     * The context this continuation runs in; never null.
     */
    @NotNull
    CoroutineContext getContext();

    /**
     * The result is an untyped non-null Object, not T.
     */
    public void resumeWith(@NotNull Object result);

}
