/*
 * Wraps the emit method of f_2 as a three-argument function object. b casts its first argument to
 * f_2 and calls its a with the value and the continuation.
 */
package app.flow;

import coroutine.Continuation;

import wc.Function3;

import jvm.FunctionReference;

public final class EmitFunctionAdapter extends FunctionReference implements Function3 {
   public static final EmitFunctionAdapter INSTANCE = new EmitFunctionAdapter();

   public EmitFunctionAdapter() {
      // The arity of 3 counts the receiver as well as the value and the continuation.
      super(3, kotlinx.coroutines.flow.f_2.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;");
   }

   @Override
   public final Object b(Object p1, Object p2, Object p3) {
      return ((kotlinx.coroutines.flow.f_2)p1).a(p2, (Continuation)p3);
   }
}
