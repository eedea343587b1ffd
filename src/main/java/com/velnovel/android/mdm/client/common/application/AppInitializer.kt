package com.velnovel.android.mdm.client.common.application

/**
 * Start-up work run in a coroutine from MyDataManagerApplication.onCreate: the client components
 * first, then the remote ones.
 */
class AppInitializer(private val application: MyDataManagerApplication) {
    suspend fun run() {
        application.initializationManager.initializeClientComponents()
        application.initializationManager.initializeRemoteComponents()
    }
}
