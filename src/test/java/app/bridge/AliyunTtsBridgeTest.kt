/*
 * Exercises AliyunTtsBridge under Robolectric against a local StubServer with a TtsRoute: the
 * bridge's WebSocket opens, carries text and binary frames, closes or fails, and each of these
 * reaches the page as a script calling a window.tts handler. The WebView is subclassed so
 * evaluateJavascript records every script in scripts instead of running it, and helpers parse the
 * JSON argument back out of those scripts. Playback is checked through ShadowMediaPlayer: volume,
 * the returned duration, and removal of the temporary tts_audio_ files on completion or error. The
 * last test drives MainActivity's lifecycle to show that pause and destroy reach the bridge.
 */
package app.bridge

import android.content.pm.PackageInfo
import android.media.MediaPlayer
import android.os.Looper
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebView
import com.obdalio.urbanfriendshipstory.MainActivity
import java.net.ServerSocket
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWebView
import stubserver.StubServer
import stubserver.TtsRoute

@RunWith(RobolectricTestRunner::class)
class AliyunTtsBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Scripts in arrival order; events() and await() read them.
     */
    private val scripts = mutableListOf<String>()
    private val webView = object : WebView(app) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            // Each script must come with a JsCallbackReceiver as its result callback; any other
            // callback fails the test inside the bridge's own call.
            assertTrue(resultCallback is JsCallbackReceiver)
            scripts += script
        }
    }
    /**
     * Built straight on the recording WebView, so these tests see the bridge's scripts without
     * starting MainActivity.
     */
    private val bridge = AliyunTtsBridge(app, webView)
    private var server: StubServer? = null

    @After
    fun tearDown() {
        // Cancel the socket and close the server after each test so no connection or port outlives
        // it; both calls are null-safe when a test never connected.
        bridge.webSocket?.cancel()
        server?.close()
    }

    private fun wsUrl() = StubServer(TtsRoute()).start().also { server = it }.url().replace("http://", "ws://") + "/api-ws/v1/inference"

    /** Runs main-thread work until [done] holds. */
    private fun await(done: () -> Boolean) {
        // Ten-second cap; each round drains the main looper, where the bridge posts its scripts,
        // then sleeps so the socket threads can progress.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked once more after the loop so a timeout fails with the scripts seen so far in its
        // message.
        assertTrue("not reached: $scripts", done())
    }

    /** The arguments the page's window.tts.[event] got so far. */
    private fun events(event: String) = scripts.filter { it.contains("window.tts.$event(") }
        .map { JSONObject(it.substringAfter("window.tts.$event(").substringBeforeLast("); }")) }

    /**
     * Waits for the first call of window.tts.[event] and returns its argument; later calls of the
     * same event are ignored.
     */
    private fun awaitEvent(event: String): JSONObject {
        await { events(event).isNotEmpty() }
        return events(event)[0]
    }

    /**
     * Builds a task frame in the shape TtsRoute reads: a header with the action and the fixed
     * task_id t1, and payload.input holding text only when given, so frame("finish-task") has an
     * empty input object.
     */
    private fun frame(action: String, text: String? = null) = JSONObject()
        .put("header", JSONObject().put("action", action).put("task_id", "t1"))
        .put("payload", JSONObject().put("input", JSONObject().apply { if (text != null) put("text", text) })).toString()

    @Test
    fun connectWithHeadersDeliversOpenTextAndBinaryFramesToPage() {
        // connect answers "success" as soon as the attempt starts; the open itself only arrives
        // later as onopen.
        assertEquals("success", bridge.connect(wsUrl(), """{"Authorization":"Bearer test"}""", "tts"))
        assertEquals("open", awaitEvent("onopen").getString("type"))
        assertTrue(bridge.sendText(frame("run-task")))
        assertTrue(bridge.sendText(frame("continue-task", "你好")))
        assertTrue(bridge.sendText(frame("finish-task")))
        // Replies arrive asynchronously, so wait for the task-finished message before reading the
        // whole list.
        await { events("onmessage").any { it.getString("data").contains("task-finished") } }
        val all = events("onmessage")
        // Text frames reach the page with type message and the raw frame as the data string;
        // binary frames use type binary with base64 data.
        val headers = all.filter { it.getString("type") == "message" }.map { JSONObject(it.getString("data")).getJSONObject("header") }
        assertEquals(listOf("task-started", "result-generated", "task-finished"), headers.map { it.getString("event") })
        // Sums the decoded sizes of all binary frames; only a non-zero total is required, not a
        // particular number of frames.
        val audio = all.filter { it.getString("type") == "binary" }.sumOf { Base64.decode(it.getString("data"), Base64.NO_WRAP).size }
        assertTrue(audio > 0)
    }

    @Test
    fun sendBinaryQueuesAndCloseReachesPage() {
        bridge.connect(wsUrl(), """{"Authorization":"Bearer test"}""", "tts")
        awaitEvent("onopen")
        // sendBinary takes base64 and returns true once the frame is queued on the open socket.
        assertTrue(bridge.sendBinary(Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.NO_WRAP)))
        assertTrue(bridge.close(1000, "done"))
        // The code and reason passed to close come back unchanged in the page's onclose event.
        val closed = awaitEvent("onclose")
        assertEquals(1000, closed.getInt("code"))
        assertEquals("done", closed.getString("reason"))
    }

    @Test
    fun sendBeforeConnectIsNotQueuedAndClosedPortReachesOnError() {
        // Without a socket neither send queues anything, and both return false.
        assertFalse(bridge.sendText("hello"))
        assertFalse(bridge.sendBinary("AQID"))
        // Binding port 0 yields a free port that is closed again at once, so the connect below
        // meets a refused connection.
        val port = ServerSocket(0).use { it.localPort }
        // connect still reports success here; the failure only arrives asynchronously as onerror.
        assertEquals("success", bridge.connect("ws://127.0.0.1:$port/api-ws/v1/inference", "{}", "tts"))
        assertEquals("error", awaitEvent("onerror").getString("type"))
    }

    /**
     * Temporary audio files are found by name in the cache directory; the !! fails the test if the
     * directory cannot be listed.
     */
    private fun ttsFiles() = app.cacheDir.listFiles { f -> f.name.startsWith("tts_audio_") && f.name.endsWith(".mp3") }!!.toList()

    @Test
    fun playAudioPlaysAtVolumeReturnsDurationAndDropsFileWhenDone() {
        // Every data source now prepares with a 1500 ms duration, which playAudio returns as the
        // string "1500".
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        val mp3 = byteArrayOf(0x49, 0x44, 0x33, 4, 0, 0, 0, 0, 0, 0)
        assertEquals("1500", bridge.playAudio(Base64.encodeToString(mp3, Base64.NO_WRAP), 0.5f))
        val player = shadowOf(bridge.audioPlayer)
        assertTrue(player.isReallyPlaying)
        assertEquals(0.5f, player.leftVolume)
        // The played file holds exactly the decoded base64 bytes, and it is the only such file.
        assertTrue(ttsFiles().single().readBytes().contentEquals(mp3))
        // Advancing the looper past the 1500 ms duration lets the shadow player complete, and
        // completion releases the player and deletes its file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertNull(bridge.audioPlayer)
        assertTrue(ttsFiles().isEmpty())
    }

    @Test
    fun playAudioErrorsDropFileAndPlayer() {
        // Invalid base64 gives a string starting with "error: " rather than an exception.
        assertTrue(bridge.playAudio("not base64!", 1f).startsWith("error: "))
        assertTrue(bridge.playAudio("SUQz", 1f).startsWith("error: ")) // no player can prepare it
        // Failed attempts leave no temporary file behind.
        assertTrue(ttsFiles().isEmpty())
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        bridge.playAudio("SUQz", 1f)
        // With a provider set, playback starts; firing the error listener must release the player
        // and remove its file just as completion does.
        shadowOf(bridge.audioPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertNull(bridge.audioPlayer)
        assertTrue(ttsFiles().isEmpty())
    }

    @Test
    fun activityPausesThenReleasesTheBridgeOnDestroy() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        // Consent preference and a WebView package are set so MainActivity gets past its startup
        // checks.
        app.getSharedPreferences("privacy_consent", 0).edit().putBoolean("privacy_policy_agreed", true).commit()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // initializeApp is private, so it is invoked by reflection to get the JS bridges
        // registered.
        MainActivity::class.java.getDeclaredMethod("initializeApp").apply { isAccessible = true }.invoke(activity)
        // The bridge instance the page sees under the name AndroidAliyunTTS.
        val tts: AliyunTtsBridge = StartedApp.js(activity, "AndroidAliyunTTS")
        tts.connect(wsUrl(), """{"Authorization":"Bearer test"}""", "tts")
        StartedApp.awaitScript(activity, "window.tts.onopen(")
        tts.playAudio("SUQz", 1f)
        val player = tts.audioPlayer
        // Pausing the activity pauses the playing player and closes the socket with a reason
        // containing "Activity paused".
        controller.pause()
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).state)
        assertTrue(StartedApp.awaitScript(activity, "window.tts.onclose(").contains("Activity paused"))
        // Destroy clears socket and player, leaves the player in the END state and shuts down the
        // OkHttp client's executor.
        controller.stop().destroy()
        assertNull(tts.webSocket)
        assertNull(tts.audioPlayer)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(tts.httpClient.dispatcher.executorService.isShutdown)
    }
}
