/*
 * Creates two marker objects of type x_2, labelled NULL and UNINITIALIZED. Each is built once when
 * the class loads and shared as a constant.
 */
package app.flow;

import kotlinx.coroutines.internal.x_2;

import org.jetbrains.annotations.NotNull;

public final class FlowSymbols {
   @NotNull
   public static final x_2 NULL_SYMBOL;
   @NotNull
   public static final x_2 UNINITIALIZED_SYMBOL;

   static {
      x_2 symbol = new x_2("NULL");
      NULL_SYMBOL = symbol;
      symbol = new x_2("UNINITIALIZED");
      UNINITIALIZED_SYMBOL = symbol;
   }
}
