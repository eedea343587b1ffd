package consent

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

/**
 * Schedules and cancels the consent reminder work by its unique name.
 */
class WorkScheduler(private val context: Context) {
    /** An already scheduled work of the same name is kept. */
    fun scheduleWork(uniqueWorkName: String, workRequest: PeriodicWorkRequest) {
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, workRequest)
    }

    fun cancelWork(uniqueWorkName: String) {
        WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
    }
}
