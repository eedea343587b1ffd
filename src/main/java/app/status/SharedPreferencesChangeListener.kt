/*
 * Sends a snapshot of all preferences to a callbackFlow producer on every change, whichever key
 * changed.
 */
package app.status

import android.content.SharedPreferences
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

class SharedPreferencesChangeListener(val producer: ProducerScope<Map<String, *>>) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // toMap copies the entries; trySendBlocking blocks the calling thread while the channel is
        // full.
        prefs.all.toMap().let { producer.trySendBlocking(it) }
    }
}
