package app.analytics

import androidx.lifecycle.LiveData

/**
 * Brings up the client (local) and remote components at start-up; initializationState turns true
 * once both are ready.
 */
interface InitializationManager {
    val initializationState: LiveData<Boolean>

    suspend fun initializeClientComponents()

    suspend fun initializeRemoteComponents()

    fun isConsentRequested(): Boolean

    fun isConsentStateMissing(): Boolean
}
