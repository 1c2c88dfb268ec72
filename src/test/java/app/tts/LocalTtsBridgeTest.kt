/*
 * Drives LocalTtsBridge directly, with a WebView whose evaluateJavascript only records each
 * script, so tests can read the page callbacks the bridge runs. await idles the main looper until
 * a condition holds or 20 seconds pass. calls parses the JSON argument out of each recorded
 * window.<callback>(...) script, and awaitCall combines the two to wait for the nth such call.
 * Tests cover engine setup and model copying, WAV generation, playback and stop, the chat service
 * start, release followed by a fresh start, and failures for early, overlong or invalid input.
 */
package app.tts

import android.content.ComponentCallbacks2
import android.os.Looper
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebView
import app.bridge.StartedApp
import com.obdalio.urbanfriendshipstory.ChatForegroundService
import concurrent.WavEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalTtsBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scripts = mutableListOf<String>()
    /**
     * Overriding evaluateJavascript keeps scripts away from a real page and stores them in call
     * order, which calls and awaitCall rely on.
     */
    private val webView = object : WebView(app) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            scripts += script
        }
    }
    private val bridge = LocalTtsBridge(app, webView)

    /** Runs main-thread work until [done] holds. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // Sleeping between idles lets background-thread work finish and post its result to the
        // main looper, which the next idle then runs.
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("not reached: $scripts", done())
    }

    /** The arguments the page's window.[callback] got so far. */
    private fun calls(callback: String) = scripts.filter { it.contains("window.$callback(") }
        .map { JSONObject(it.substringAfter("window.$callback(").substringBeforeLast("); }")) }

    private fun awaitCall(callback: String, count: Int = 1): JSONObject {
        await { calls(callback).size >= count }
        return calls(callback)[count - 1]
    }

    private fun initialized() {
        bridge.initialize()
        assertTrue(awaitCall("onTTSInitialized").toString(), awaitCall("onTTSInitialized").getBoolean("success"))
    }

    /**
     * A quiet sine sampled 44100 times per second; for example, 0.2 seconds gives 8820 samples.
     */
    private fun wav(seconds: Double) = WavEncoder.encodeBase64Wav(FloatArray((seconds * 44100).toInt()) { (0.2 * Math.sin(it * 0.06)).toFloat() })

    @Test
    fun initializeCopiesModelsAndReportsSuccess() {
        initialized()
        assertTrue(bridge.engine.initialized)
        assertTrue(java.io.File(app.filesDir, "tts_models/bert/tokenizer.json").isFile)
    }

    @Test
    fun generateAnswersWithWavOfTheText() {
        initialized()
        bridge.generate("你好，今天天气好。", "r1")
        val reply = awaitCall("onTTSGenerated")
        assertTrue(reply.toString(), reply.getBoolean("success"))
        assertEquals("r1", reply.getString("requestId"))
        val wav = ByteBuffer.wrap(Base64.decode(reply.getString("audioData"), Base64.NO_WRAP)).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.array(), 0, 4))
        // In the standard 44-byte WAV header, the sample rate sits at offset 24 and the data size
        // at offset 40. The check requires more than 44100 bytes of sample data.
        assertEquals(44100, wav.getInt(24))
        assertTrue(wav.getInt(40) > 44100)
    }

    @Test
    fun playAudioPlaysWavAndReportsCompletion() {
        bridge.playAudio(wav(0.2), 0.8f)
        await { bridge.playing }
        assertTrue(awaitCall("onAudioPlayComplete").getBoolean("success"))
        assertFalse(bridge.playing)
    }

    @Test
    fun stopEndsPlayback() {
        bridge.playAudio(wav(0.5), 1f)
        await { bridge.playing }
        bridge.stop()
        // The idle after stop runs any completion stop posted to the main looper before playing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(bridge.playing)
        awaitCall("onAudioPlayComplete")
    }

    @Test
    fun startChatServiceStartsTheChatService() {
        bridge.startChatService()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ChatForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun releaseFreesEngineAndNextGenerateInitializesAgain() {
        initialized()
        bridge.release()
        assertTrue(bridge.released)
        assertFalse(bridge.engine.initialized)
        bridge.generate("再见", "r2")
        val reply = awaitCall("onTTSGenerated")
        assertTrue(reply.toString(), reply.getBoolean("success"))
        assertFalse(bridge.released)
    }

    @Test
    fun initializeAfterMainActivityReleasedTheEngineAnswersThePage() {
        val activity = StartedApp.start()
        // A critical trim on a started activity leaves its TTS bridge with released set before
        // initialize is called.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        val tts: LocalTtsBridge = StartedApp.js(activity, "AndroidLocalTTS")
        assertTrue(tts.released)
        tts.initialize()
        assertTrue(StartedApp.awaitScript(activity, "onTTSInitialized").contains("\"success\": true"))
    }

    @Test
    fun generateFailsBeforeInitializeAndForTextTooLongForTheEngine() {
        bridge.generate("你好", "early")
        val early = awaitCall("onTTSGenerated")
        assertEquals("early", early.getString("requestId"))
        assertFalse(early.getBoolean("success"))

        initialized()
        // Two hundred characters is expected to exceed what the engine accepts. count 2 skips the
        // earlier failed reply to pick this one.
        bridge.generate("你好".repeat(100), "long")
        val long = awaitCall("onTTSGenerated", 2)
        assertEquals("long", long.getString("requestId"))
        assertFalse(long.getBoolean("success"))
    }

    @Test
    fun playAudioOfBadDataReportsFailure() {
        bridge.playAudio(Base64.encodeToString("not a wav file".toByteArray(), Base64.NO_WRAP), 1f)
        val reply = awaitCall("onAudioPlayComplete")
        assertFalse(reply.getBoolean("success"))
        assertTrue(reply.getString("message").isNotEmpty())
    }
}
