/*
 * Checks NotificationPollingBridge, exposed as AndroidNotification. startPolling stores the token
 * and base URL in notification_polling preferences and enqueues unique work named
 * notification_poll_work. updateToken rewrites the stored token, and stopPolling cancels the work.
 * setUp prepares WorkManager through StartedApp before the activity starts.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obdalio.urbanfriendshipstory.MainActivity
import com.obdalio.urbanfriendshipstory.PermissionGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationPollingBridgeTest {
    private lateinit var activity: MainActivity
    private lateinit var polling: NotificationPollingBridge

    @Before
    fun setUp() {
        StartedApp.unstartedWorkManager()
        activity = StartedApp.start()
        polling = StartedApp.js(activity, "AndroidNotification")
    }

    /**
     * A getter, so each read fetches the preferences again instead of holding one instance.
     */
    private val prefs get() = activity.getSharedPreferences("notification_polling", Context.MODE_PRIVATE)

    /**
     * One WorkInfo for each job enqueued under that unique name; get() blocks until the query
     * completes.
     */
    private fun pollStates() = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("notification_poll_work").get().map { it.state }

    @Test
    fun startStoresSettingsAndSchedulesNamedWorkThatStopCancels() {
        polling.startPolling("tok-1", "http://127.0.0.1:9")
        assertEquals("tok-1", prefs.getString("auth_token", null))
        assertEquals("http://127.0.0.1:9", prefs.getString("base_url", null))
        assertTrue(polling.isPollingActive())
        assertEquals(1, pollStates().size)
        // Scheduled and not finished, so the work is enqueued or running.
        assertFalse(pollStates()[0].isFinished)
        polling.updateToken("tok-2")
        assertEquals("tok-2", prefs.getString("auth_token", null))
        polling.stopPolling()
        assertFalse(polling.isPollingActive())
        // The single record remains after stopping, with its state now CANCELLED.
        assertEquals(listOf(WorkInfo.State.CANCELLED), pollStates())
    }

    @Test
    fun permissionGuideOpens() {
        polling.showPermissionGuide()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionGuideActivity::class.java.name, started.component!!.className)
        // The guide is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
