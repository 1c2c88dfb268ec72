/*
 * Checks what the application's onCreate sets up under Robolectric, which creates the app from the
 * manifest before each test: a notification channel, a logs folder under external files, a crash
 * handler, and the unique poll work, scheduled only when the stored polling flag is true. Both
 * tests read the live Application, and the second runs onCreate again after writing the flag.
 */
package com.obdalio.urbanfriendshipstory

import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.bridge.StartedApp
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    private val app: MainApplication = RuntimeEnvironment.getApplication() as MainApplication

    // No test driver: WorkManager starts through the app itself, as it does on every process start.
    @Before
    fun unstartedWorkManager() = StartedApp.unstartedWorkManager()

    /**
     * Cancelled entries stay listed under the unique name, so only the others count as scheduled
     * polling.
     */
    private fun pollWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_poll_work").get()
            .filter { it.state != WorkInfo.State.CANCELLED }

    @Test
    fun onCreateMakesChannelAndLogsAndLeavesPollingOffWhenFlagClear() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(manager.getNotificationChannel("notification_poll_channel"))
        assertTrue(File(app.getExternalFilesDir(null), "logs").isDirectory)
        // xCrash's Java part catches crashes even though its native part can't load on the JVM
        assertEquals("xcrash.JavaCrashHandler", Thread.getDefaultUncaughtExceptionHandler()?.javaClass?.name)
        assertEquals(0, pollWork().size)
    }

    @Test
    fun onCreateResumesPollingWhenFlagSet() {
        app.getSharedPreferences("notification_polling", Context.MODE_PRIVATE).edit()
            .putBoolean("polling_enabled", true).commit()
        // Robolectric already ran onCreate before the flag was written, so it runs again here to
        // pick it up.
        app.onCreate()
        assertEquals(1, pollWork().size)
    }
}
