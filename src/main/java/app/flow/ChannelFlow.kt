/*
 * Turns a subclass's sending logic into a flow: every collect starts a produce coroutine with the
 * stored context, capacity and overflow policy, runs collectTo in it, and emits the channel's
 * elements to the collector in order.
 */
package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal abstract class ChannelFlow<T>(
    @JvmField val context: CoroutineContext,
    @JvmField val capacity: Int,
    // BufferOverflow ordinal plus one; 1 is the default SUSPEND
    @JvmField val onBufferOverflow: Int
) : Flow<T> {

    /**
     * Subclasses send their elements into the given scope; the channel closes when this returns.
     */
    abstract suspend fun collectTo(scope: ProducerScope<T>)

    /**
     * Runs inside coroutineScope, so the producer is a child coroutine and collect returns only
     * after it ends.
     */
    override suspend fun collect(collector: FlowCollector<T>) = coroutineScope<Unit> {
        collector.emitAll(
            produce(
                context,
                // -3 marks an optional channel, which is produced as a buffered one
                if (capacity == -3) Channel.BUFFERED else capacity,
                BufferOverflow.values()[onBufferOverflow - 1],
                start = CoroutineStart.ATOMIC
            ) {
                collectTo(this)
            }
        )
    }

    override fun toString(): String {
        val props = ArrayList<String>(4)
        if (context !== EmptyCoroutineContext) props.add("context=$context")
        if (capacity != -3) props.add("capacity=$capacity")
        // Defaults are left out; for example onBufferOverflow 3 decodes to values()[2],
        // DROP_LATEST.
        if (onBufferOverflow != 1) props.add("onBufferOverflow=" + BufferOverflow.values()[onBufferOverflow - 1].name)
        return javaClass.simpleName + "[" + props.joinToString(", ") + "]"
    }
}
