/*
 * Suspends while the launcher's consent manager records that consent was shown.
 */
package app.consent2

suspend fun ReconsiderConsentLauncher.reconsiderShownCoroutine() {
    consentStore.markConsentShown()
}
