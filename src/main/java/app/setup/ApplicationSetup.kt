package app.setup

import app.consent3.ConsentManager
import app.hibernation.Logger
import app.telephony.CountryChecker
import consent.WorkScheduler
import notification.ReviewNotification

/**
 * Start-up setup of the consent notices: creates their notification channel, so the reminders and
 * the consent screens can post to it.
 */
class ApplicationSetup(
    private val logger: Logger,
    private val reconsiderNotification: ReviewNotification,
    private val reviewNotification: ReviewNotification,
    val countryManager: CountryChecker,
    val consentStore: ConsentManager,
    val workScheduler: WorkScheduler,
) {
    fun setup() {
        Logger.d(TAG, "--> setup()")
        reviewNotification.createChannel()
        reconsiderNotification.createChannel()
    }

    private companion object {
        const val TAG = "ApplicationSetup"
    }
}
