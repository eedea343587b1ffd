/*
 * Runs a daily background check that shows a review-consent notification while no consent state is
 * stored and the country check fails. In every other case, or when reminders are disabled, it
 * clears the notification and cancels work under its own tag.
 */
package com.lorsatia.appsupport.jobs

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import consent.WorkScheduler
import app.consent3.ConsentManager
import app.telephony.CountryChecker
import notification.ReviewNotification
import java.util.concurrent.TimeUnit

/**
 * remindersEnabled defaults to true; when it is false, each run only clears the notification and
 * cancels the "ReconsentWork" tag.
 */
class ReconsentReminderWorker(
    val remindersEnabled: Boolean = true,
    private val workScheduler: WorkScheduler,
    private val reviewConsentNotification: ReviewNotification,
    private val consentStore: ConsentManager,
    private val countryManager: CountryChecker,
    appContext: Context, workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        if (!remindersEnabled) {
            reviewConsentNotification.cancelNotification()
            workScheduler.cancelWork("ReconsentWork")
        } else {
            val consentState = consentStore.getConsentState()
            // Both conditions must hold to show the notification: a null consent state and
            // isCountrySupported() returning false. Any stored state or a supported country falls
            // into the cancel branch.
            if (consentState == null && !countryManager.isCountrySupported()) {
                reviewConsentNotification.createChannel()
                reviewConsentNotification.showNotification()
            } else {
                reviewConsentNotification.cancelNotification()
                workScheduler.cancelWork("ReconsentWork")
            }
        }
        // Success is returned on every path, so WorkManager never retries a run.
        return Result.success()
    }

    companion object {
        /**
         * The tag is the same string doWork passes to cancelWork, which ties the cancellation to
         * this one-day periodic request.
         */
        val reconsentWorkRequest: PeriodicWorkRequest =
            PeriodicWorkRequestBuilder<ReconsentReminderWorker>(1, TimeUnit.DAYS)
                .addTag("ReconsentWork")
                .build()
    }
}
