/*
 * Drives ChatForegroundService under Robolectric against a local StubServer whose RtcRoute records
 * every RTC proxy action and a task per room. Each test builds the service from an intent that
 * carries a projection grant, the server URL, a token and ids. It then polls the main looper with
 * until() while the service's background work talks to the stub. Assertions read the recorded
 * actions, the views attached through the window manager, and the services the application started
 * or stopped. tearDown destroys any controller still held and closes the server, so a test that
 * destroys the service itself nulls the field first.
 */
package app.bridge

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import com.obdalio.urbanfriendshipstory.ChatForegroundService
import com.ss.bytertc.base.media.screen.RXScreenCaptureService
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import pet.PetManager
import stubserver.RtcRoute
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ChatForegroundServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val rtc = RtcRoute()
    /**
     * Read by the handler on every request, so it must be set before startPet for the first
     * StartVoiceChat to fail.
     */
    private var failStart = false
    /**
     * The handler returns a response to override a request, or null to let RtcRoute answer; the
     * body is cloned so that reading it here doesn't consume the buffer RtcRoute reads later.
     */
    private val server = StubServer({ request ->
        // The voice agent proxy failing at start: StartVoiceChat answers 500.
        if (failStart && request.path == "/chat/rtc-proxy" && request.body.clone().readUtf8().contains("StartVoiceChat")) {
            MockResponse().setResponseCode(500).setBody("{\"error\":\"agent unavailable\"}")
        } else null
    }, rtc).start()
    /**
     * Held so tearDown can destroy the service; tests that destroy it themselves set it to null so
     * it isn't destroyed twice.
     */
    private var service: ServiceController<ChatForegroundService>? = null

    @After
    fun tearDown() {
        service?.destroy()
        server.close()
    }

    /**
     * Polls for up to 10 s, idling the main looper between checks so posted callbacks run; the
     * final assertTrue evaluates done() again, so a condition met just at the deadline still
     * passes.
     */
    private fun until(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    /**
     * The views currently added through the shadow window manager; the pet's floating window
     * appears here.
     */
    private fun windows() = (shadowOf(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl).views

    /**
     * The default promptKey matches no prompt, which exercises the fallback persona; the diary
     * entry carries an angle-bracketed tag that the built prompt must leave out.
     */
    private fun startPet(authToken: String = "user-token", gender: String = "sister", promptKey: String = "no-such-prompt"): ChatForegroundService {
        val intent = Intent(app, ChatForegroundService::class.java).setAction("action_desktop_pet")
            .putExtra("mediaProjectionData", Intent("projection-grant"))
            .putExtra("serverUrl", server.url()).putExtra("authToken", authToken).putExtra("gender", gender)
            .putExtra("diaryJson", "[{\"content\":\"今天一起看了海<好感变化: +5>\"}]")
            .putExtra("accountId", "user-7").putExtra("analyticsId", "room-7").putExtra("promptKey", promptKey)
        // create() then startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and
        // start id 1.
        service = Robolectric.buildService(ChatForegroundService::class.java, intent).create().startCommand(0, 1)
        return service!!.get()
    }

    /**
     * Reads the first system message of the latest StartVoiceChat and throws if none was recorded,
     * so call it only after waiting for that action.
     */
    private fun systemPrompt() = action("StartVoiceChat")!!.getJSONObject("Config").getJSONObject("LLMConfig").getJSONArray("SystemMessages").getString(0)

    /**
     * lastOrNull returns the most recent action of that name when it was sent more than once, and
     * null when it was never sent.
     */
    private fun action(name: String) = rtc.actions.lastOrNull { it.optString("action") == name }

    /**
     * Drains Robolectric's queue of started services, skipping the others until the screen capture
     * service appears, and returns null once the queue is empty; each call consumes entries, so
     * callers keep the first hit in a local.
     */
    private fun screenCaptureStarted(): Intent? {
        while (true) {
            val started = shadowOf(app).nextStartedService ?: return null
            if (started.component?.className == RXScreenCaptureService::class.java.name) return started
        }
    }

    @Test
    fun desktopPetShowsTheWindowAndRunsTheVoiceChatSession() {
        val pet = startPet(promptKey = "sister-high")
        assertTrue(ChatForegroundService.isRunning)
        // Both foreground type bits must be set, combined with a bitwise or.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, pet.foregroundServiceType)
        assertEquals(1, windows().size)

        until("voice agent started") { action("StartVoiceChat") != null }
        val start = action("StartVoiceChat")!!
        assertEquals("room-7", start.getString("RoomId"))
        assertEquals("user-7", start.getJSONObject("AgentConfig").getJSONArray("TargetUserId").getString(0))
        // The prompt: the promptKey's persona with the sister's wording, the cleaned diary, the time.
        val prompt = systemPrompt()
        assertTrue(prompt, prompt.contains("亲近的妹妹，陪着姐姐") && !prompt.contains("哥哥"))
        assertTrue(prompt, prompt.contains("今天一起看了海") && !prompt.contains("好感变化"))
        assertTrue(prompt, prompt.contains("【当前时间】"))

        // The room join answers, and the screen capture that waited for it starts.
        var capture: Intent? = null
        // capture ?: keeps an intent already found, because a second call to screenCaptureStarted
        // would find the queue drained.
        until("screen capture started") { capture = capture ?: screenCaptureStarted(); capture != null }
        // The projection grant intent given to the service is forwarded to the capture service as
        // PermissionResult.
        assertEquals("projection-grant", (capture!!.getParcelableExtra<Intent>("PermissionResult"))!!.action)
    }

    @Test
    fun stopDesktopPetEndsTheServiceTheWindowAndTheSession() {
        startPet()
        var capture: Intent? = null
        until("session started") { capture = capture ?: screenCaptureStarted(); capture != null }
        assertTrue(rtc.tasks.containsKey("room-7"))
        // An unknown promptKey falls back to the desktop persona.
        assertTrue(systemPrompt(), systemPrompt().startsWith("你是桌面宠物，陪在姐姐身边的妹妹。"))
        // PetManager.stop only requests a stop; Robolectric records it but doesn't destroy the
        // service, hence the explicit destroy below.
        PetManager.stop(app)
        assertEquals(ChatForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The system then destroys the service.
        service!!.destroy(); service = null
        assertFalse(ChatForegroundService.isRunning)
        assertTrue(windows().isEmpty())
        // Checks the order of teardown: StopVoiceChat must have been sent and BanRoomUser must be
        // the very last action.
        until("voice agent stopped and room cleared") { action("StopVoiceChat") != null && rtc.actions.last().optString("action") == "BanRoomUser" }
        assertTrue(rtc.tasks.isEmpty())
    }

    @Test
    fun longPressOnTheFloatingWindowStopsThePet() {
        startPet()
        val icon = windows().single()
        val down = SystemClock.uptimeMillis()
        icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
        assertEquals(ChatForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun plainChatServiceRunsWithoutThePet() {
        PetManager.startChatService(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(ChatForegroundService::class.java.name, intent.component!!.className)
        // This intent doesn't carry the desktop pet action, so the service goes to the foreground
        // with a notification but adds no window.
        service = Robolectric.buildService(ChatForegroundService::class.java, intent).create().startCommand(0, 1)
        assertTrue(ChatForegroundService.isRunning)
        assertNotNull(shadowOf(service!!.get()).lastForegroundNotification)
        assertTrue(windows().isEmpty())
    }

    @Test
    fun tokenRefusedWith403ShowsThePetNotActiveToast() {
        // An empty token is expected to produce a toast and no voice agent start.
        startPet(authToken = "")
        until("toast shown") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("桌宠未激活或已到期"))
        assertNull(action("StartVoiceChat"))
    }

    @Test
    fun proxyFailingAtStartLeavesTheSessionOnItsOwnTaskId() {
        failStart = true
        startPet()
        var capture: Intent? = null
        until("room joined and screen shared") { capture = capture ?: screenCaptureStarted(); capture != null }
        // The failed start registered no task in RtcRoute, yet the room join and screen sharing
        // still went ahead.
        assertTrue(rtc.tasks.isEmpty())
        service!!.destroy(); service = null
        until("stop sent") { action("StopVoiceChat") != null }
        // The proxy gave no task id, so the stop carries an id the service made itself, which
        // starts with task_.
        assertTrue(action("StopVoiceChat")!!.getString("TaskId").startsWith("task_"))
    }
}
