package flow.channels

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until the channel is closed, then executes [block].
 *
 * [block] is also executed when the wait fails or is cancelled.
 *
 * @param block An action to execute after closure.
 * @throws IllegalStateException if not invoked from the producer context.
 */
public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // Only the producer's own job may wait here. A call from a child coroutine or another scope
    // fails fast.
    check(kotlin.coroutines.coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose {
                cont.resume(Unit)
            }
        }
    } finally {
        // Runs on close and also on cancellation or failure, so the cleanup runs exactly once
        // either way.
        block()
    }
}
