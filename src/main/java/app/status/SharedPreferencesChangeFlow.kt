/*
 * Turns preference changes into a cold Flow of full snapshots; each collector registers its own
 * listener, which pushes the map on every change.
 */
package app.status

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun SharedPreferences.onChangeFlow(): Flow<Map<String, *>> {
    return callbackFlow {
        val listener = SharedPreferencesChangeListener(this)
        registerOnSharedPreferenceChangeListener(listener)
        // Unregisters when collection ends, so the listener does not outlive the flow.
        awaitClose {
            unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
