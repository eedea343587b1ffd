package app.setup

import app.consent3.ConsentManager
import app.hibernation.Logger
import app.telephony.CountryChecker
import com.lorsatia.appsupport.jobs.ReconsentReminderWorker
import consent.WorkScheduler
import notification.ReviewNotification

/**
 * Start-up setup of the consent notices: creates their notification channel, so the reminders and
 * the consent screens can post to it, and schedules the daily consent review reminder.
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
        // Where consent isn't required and none was given, the review reminder runs daily until
        // its worker cancels it.
        if (consentStore.getConsentState() == null && !countryManager.isCountrySupported()) {
            workScheduler.scheduleWork("ReconsentWork", ReconsentReminderWorker.reconsentWorkRequest)
        }
    }

    private companion object {
        const val TAG = "ApplicationSetup"
    }
}
