/*
 * A singleton continuation that reports the empty coroutine context and ignores whatever it is
 * resumed with. Resuming it has no effect.
 */
package app.flow;

import coroutine.Continuation;
import coroutine.CoroutineContext;
import coroutine.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class NoopContinuation implements Continuation<Object> {
   @NotNull
   public static final NoopContinuation INSTANCE;

   @Override
   @NotNull
   public final CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
   }

   @Override
   public final void resumeWith(@NotNull Object result) {
   }

   static {
      NoopContinuation instance = new NoopContinuation();
      INSTANCE = instance;
   }
}
