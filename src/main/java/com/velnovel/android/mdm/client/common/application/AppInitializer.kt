package com.velnovel.android.mdm.client.common.application

import app.injection.AppComponent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.first

/**
 * Start-up work run in a coroutine from MyDataManagerApplication.onCreate: the client components
 * first, then the remote ones.
 */
class AppInitializer(private val application: MyDataManagerApplication) {
    /** Keeps the waiting coroutine reachable: the consent store's change listener is held weakly. */
    private var job: Job? = null

    suspend fun run() {
        job = coroutineContext[Job]
        // On a first start no consent state exists yet: the components start once the consent
        // screen has saved one, still during the first open (the only one that creates the GUID).
        AppComponent.provideConsent(application.generatedComponent() as AppComponent)
            .getConsentDetails().filterNotNull().first()
        application.initializationManager.initializeClientComponents()
        application.initializationManager.initializeRemoteComponents()
    }
}
