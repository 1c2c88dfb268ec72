/*
 * Schedules the periodic notification poll through WorkManager.
 */
package support

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.obdalio.urbanfriendshipstory.NotificationPollWorker
import java.util.concurrent.TimeUnit

object PollingScheduler {
    /** Enqueues the notification poll as unique periodic work, the name NotificationPollingBridge.stopPolling cancels. */
    @JvmStatic
    fun startPolling(context: Context) {
        // Fifteen minutes is WorkManager's shortest allowed period. KEEP leaves an already
        // enqueued job in place, so repeated calls do not reset its schedule.
        val request = PeriodicWorkRequestBuilder<NotificationPollWorker>(15, TimeUnit.MINUTES).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("notification_poll_work", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
