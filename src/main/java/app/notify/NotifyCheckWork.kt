/*
 * Fetches notifications through NotificationHelper using the worker's application context,
 * reporting success or asking WorkManager to retry.
 */
package app.notify

import androidx.work.ListenableWorker.Result
import com.ajdnikov.anzilock.NotifyWorker

class NotifyCheckWork(
    private val worker: NotifyWorker,
) {
    suspend fun run(): Any = run {
        val ctx = worker.applicationContext

        if (NotificationHelper.fetchNotifications(ctx)) {
            Result.Success()
        } else {
            // A failed fetch returns Retry rather than failure, so WorkManager schedules the work
            // again.
            Result.Retry()
        }
    }
}
