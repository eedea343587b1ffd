/*
 * Adapts a one-argument function into a LiveData Observer. Equality and hash come from the wrapped
 * function, so any observer that is also a FunctionAdapter around the same function compares
 * equal.
 */
package consent

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver2(
    val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function1<Any?, Unit>
        get() = function

    override fun onChanged(value: Any?) {
        return function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
