package concurrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * Runs a suspending block on the calling thread and waits for its result.
 */
object BlockingRunner {

    @JvmStatic
    fun <T> execute(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)

    @JvmStatic
    fun <T> run(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)
}
