/*
 * Emits a single snapshot of all preferences, read when collection starts, and then completes.
 */
package app.status

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun SharedPreferences.asFlow(): Flow<Map<String, *>> {
    return flow {
        this@asFlow.all.toMap().let { emit(it) }
    }
}
