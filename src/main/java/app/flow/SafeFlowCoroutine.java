/*
 * A v_2 coroutine whose M reports a ChildCancelledException as handled by returning true without
 * passing it on. Any other cause goes to the inherited B.
 */
package app.flow;

import coroutine.Continuation;
import coroutine.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.v_2;

import org.jetbrains.annotations.NotNull;

public final class SafeFlowCoroutine<T> extends v_2<T> {
    @Override
    public final boolean M(@NotNull final Throwable cause) {
        if (cause instanceof ChildCancelledException) {
            return true;
        }
        return super.B(cause);
    }

    public SafeFlowCoroutine(@NotNull Continuation<? super T> uCont, @NotNull CoroutineContext context) {
        super(uCont, context);
    }
}
