/*
 * Suspending helper that returns the consent state from the manager's consent store.
 */
package app.analytics

internal suspend fun consentPending(
    manager: InitializationManagerImpl
): Any? {
    return manager.consentStore.getConsentState()
}
