/*
 * Exposes the shared emit adapter as a typed Function3 constant. When the class loads, it checks
 * that the adapter takes three arguments and only then casts it.
 */
package app.flow;

import coroutine.Continuation;
import lang.Unit;

import org.jetbrains.annotations.NotNull;

import wc.Function3;

import jvm.TypeIntrinsics;

public final class EmitFunctionHolder {
   @NotNull
   public static final Function3<kotlinx.coroutines.flow.f_2<Object>, Object, Continuation<? super Unit>, Object> emitFunction;

   static {
      Object adapter = EmitFunctionAdapter.INSTANCE;
      TypeIntrinsics.checkFunctionArity(3, adapter);
      emitFunction = (Function3)adapter;
   }
}
