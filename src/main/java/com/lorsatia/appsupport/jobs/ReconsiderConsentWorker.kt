/*
 * Runs a daily check, starting 30 days after scheduling, that keeps showing a reconsider-consent
 * notification while consent is given. Once consent is not given, it clears the notification and
 * cancels work under its own tag.
 */
package com.lorsatia.appsupport.jobs

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import consent.WorkScheduler
import app.consent3.ConsentManager
import notification.ReviewNotification
import java.util.concurrent.TimeUnit

class ReconsiderConsentWorker(
    private val workScheduler: WorkScheduler,
    private val reconsiderConsentNotification: ReviewNotification,
    private val consentStore: ConsentManager,
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val hasGivenConsent = consentStore.isConsentGiven()

        // The worker stops itself only when consent is absent; while consent stays given, the
        // notification is shown again on every run.
        if (hasGivenConsent) {
            reconsiderConsentNotification.showNotification()
        } else {
            reconsiderConsentNotification.cancelNotification()
            workScheduler.cancelWork("ReconsiderConsentWork")
        }

        return Result.success()
    }

    companion object {
        /**
         * With the 30-day initial delay, the first run comes on day 30 and later runs about every
         * day after that; the tag matches the string passed to cancelWork.
         */
        val reconsiderWorkRequest: PeriodicWorkRequest =
            PeriodicWorkRequestBuilder<ReconsiderConsentWorker>(1, TimeUnit.DAYS)
                .setInitialDelay(30, TimeUnit.DAYS)
                .addTag("ReconsiderConsentWork")
                .build()
    }
}
