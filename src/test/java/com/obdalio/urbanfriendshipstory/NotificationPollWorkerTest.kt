/*
 * Runs NotificationPollWorker once against a loopback StubServer and checks the outcome. Pending
 * pushes become notifications and are acknowledged, a refused token is cleared, and a malformed
 * answer fails the run with nothing shown or acknowledged. run points the worker at the server
 * through the same shared preferences the worker reads, and shownTitles reads the notifications
 * Robolectric recorded as posted.
 */
package com.obdalio.urbanfriendshipstory

import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.PushRoute
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class NotificationPollWorkerTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("notification_polling", Context.MODE_PRIVATE)
    private val push = PushRoute("tok")
    /**
     * Kept in a field so tearDown closes the server even when an assertion fails mid-test.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.close()
    }

    private fun run(token: String, vararg routes: StubServer.Route): Result {
        val url = StubServer(*routes).start().also { server = it }.url()
        // commit, not apply, so the URL and token are written before the worker reads them.
        prefs.edit().putString("auth_token", token).putString("base_url", url).commit()
        val worker = TestListenableWorkerBuilder.from(app, NotificationPollWorker::class.java).build() as NotificationPollWorker
        // doWork is a suspend function, and runBlocking drives it to its Result on the test
        // thread.
        return runBlocking { worker.doWork() }
    }

    private fun shownTitles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence("android.title").toString() }

    @Test
    fun pendingMessagesBecomeNotificationsAndAreMarkedDelivered() {
        push.add(1, "Yuki", "Are you there?")
        push.add(2, "Yuki", "Good night")
        assertEquals(Result.success(), run("tok", push))
        assertEquals(listOf("Yuki", "Yuki"), shownTitles())
        assertEquals(listOf(1L, 2L), push.ids("delivered"))
    }

    @Test
    fun unauthorizedClearsToken() {
        push.add(1, "Yuki", "hi")
        // The route was made for "tok", so "stale" is refused, yet the run still reports success
        // and the message stays pending for a later run.
        assertEquals(Result.success(), run("stale", push))
        assertNull(prefs.getString("auth_token", null))
        assertEquals(0, shownTitles().size)
        assertEquals(listOf(1L), push.ids("pending"))
    }

    @Test
    fun nonJsonAnswerFailsTheRun() {
        assertEquals(Result.failure(), run("tok", StubServer.Route { MockResponse().setBody("<html>busy</html>") }))
        assertEquals(0, shownTitles().size)
    }

    @Test
    fun itemWithoutTitleFailsTheRunWithoutReceipt() {
        push.add(3, null, "no title")
        assertEquals(Result.failure(), run("tok", push))
        assertEquals(listOf(3L), push.ids("pending"))
    }
}
