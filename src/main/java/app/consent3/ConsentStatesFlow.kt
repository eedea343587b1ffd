/*
 * Adapts a flow of untyped preference snapshots into a flow of ConsentStates. Each upstream value
 * is cast to a string-keyed map and turned into consent states by mapToConsentStates, so a
 * snapshot missing any consent key is emitted downstream as null.
 */
package app.consent3

import com.lorsatia.appsupport.consent.ConsentStates
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConsentStatesFlow(
    private val upstream: Flow<Any?>,
    private val manager: SharedPreferencesConsentManager
) : Flow<ConsentStates?> {
    /**
     * Each collect subscribes to upstream anew and sends every mapped value on to the given
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<ConsentStates?>) {
        upstream.collect(
            ConsentStatesCollector(
                collector,
                manager
            )
        )
    }

    class ConsentStatesCollector(
        private val collector: FlowCollector<ConsentStates?>,
        private val manager: SharedPreferencesConsentManager
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            with(SharedPreferencesConsentManager) {
                (value as Map<String, Any?>).mapToConsentStates()
            }.let {
                collector.emit(it)
            }
        }
    }
}
