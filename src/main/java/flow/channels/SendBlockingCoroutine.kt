package flow.channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel

/**
 * A coroutine that sends a single element for `trySendBlocking`.
 *
 * Any failure of the send operation is reported as a closed [ChannelResult].
 *
 * @property channel The target [SendChannel].
 * @property element The value to be sent.
 */
internal class SendBlockingCoroutine(
    private val channel: SendChannel<Any?>,
    private val element: Any?,
) {

    /**
     * Executes the send operation and wraps its outcome in a [ChannelResult].
     */
    @OptIn(InternalCoroutinesApi::class)
    suspend fun CoroutineScope.safeSendBlocking(): ChannelResult<Unit> =
        try {
            // Suspends until the channel accepts the element. Every throwable, including the
            // exception from a closed channel, becomes a closed result and is not rethrown.
            channel.send(element)
            ChannelResult.success(Unit)
        } catch (e: Throwable) {
            ChannelResult.closed(e)
        }
}
