/*
 * Builds and posts one notification per call, under the id the caller passes.
 */
package common

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.obdalio.urbanfriendshipstory.R

object CommonUtils {
    /** Posts a character message on notification_poll_channel, the channel MainApplication creates. */
    @JvmStatic
    fun showNotification(id: Int, context: Context, title: String, body: String) {
        // Tapping the notification dismisses it because of setAutoCancel.
        val notification = NotificationCompat.Builder(context, "notification_poll_channel")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again with the same id replaces the earlier notification instead of adding one.
        manager.notify(id, notification)
    }
}
