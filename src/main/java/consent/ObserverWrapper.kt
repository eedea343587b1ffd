/*
 * Adapts a lambda to a LiveData Observer whose equality and hash come from the wrapped function,
 * so two wrappers around one function match.
 */
package consent

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function
    override fun equals(other: Any?) = if (other is Observer<*> && other is FunctionAdapter) {
        function == other.functionDelegate
    } else {
        false
    }

    override fun hashCode() = function.hashCode()
    override fun onChanged(t: Any?) = function(t)
}
