/*
 * Tests RealtimeVoiceBridge, which records microphone audio and plays PCM for the page and reports
 * through scripts evaluated in a WebView. Most tests build the bridge directly on a WebView whose
 * evaluateJavascript only records scripts, and awaitScript polls that record while idling the main
 * looper. ShadowAudioRecord sources feed fake reads, and ShadowAudioTrack listeners capture what
 * reaches the track. tearDown stops recording and clears the source so no reader or source carries
 * into another test.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class RealtimeVoiceBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Wrapped and scanned inside synchronized blocks because scripts may be added on another
     * thread while the test searches the list.
     */
    private val scripts = java.util.Collections.synchronizedList(mutableListOf<String>())

    // The page's WebView, attached to a window as MainActivity's is, so that posted scripts run.
    private val webView = object : WebView(app) {
        override fun evaluateJavascript(script: String, resultCallback: android.webkit.ValueCallback<String>?) {
            scripts.add(script)
        }
    }.also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it) }
    private val voice = RealtimeVoiceBridge(app, webView)

    @After
    fun tearDown() {
        voice.stopRecording()
        ShadowAudioRecord.clearSource()
    }

    /**
     * Returns the first match, so an earlier script is still found after later ones arrive.
     */
    private fun script(part: String) = synchronized(scripts) { scripts.firstOrNull { it.contains(part) } }

    private fun awaitScript(part: String): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (script(part) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Gives up after 10 s with an AssertionError naming the missing fragment.
        return script(part) ?: throw AssertionError("no script with $part")
    }

    @Test
    fun microphonePermissionAnswerReachesThePage() {
        val activity = StartedApp.start()
        val bridge: RealtimeVoiceBridge = StartedApp.js(activity, "AndroidVoiceBridge")
        // The permission isn't granted by default, so the check starts false.
        assertFalse(bridge.hasRecordPermission())
        bridge.requestMicrophonePermission()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The result reaches the page as an onPermissionResult script with permission and granted
        // fields.
        val script = StartedApp.awaitScript(activity, "onPermissionResult")
        assertTrue(script, script.contains("\"permission\": \"microphone\", \"granted\": true"))
        assertTrue(bridge.hasRecordPermission())
    }

    @Test
    fun recordingSendsEachChunkToThePageAsBase64() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // 320 bytes with values 0 to 99 repeating, so a mismatch after decoding is easy to spot.
        val chunk = ByteArray(320) { (it % 100).toByte() }
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // The pause paces the reader loop so chunks don't arrive in a tight spin.
                Thread.sleep(20)
                chunk.copyInto(audioData, offsetInBytes)
                return chunk.size
            }
        })
        voice.startRecording()
        assertTrue(voice.isRecordingActive())
        val script = awaitScript("onAudioData")
        // Takes the quoted argument of the first onAudioData call, base64 without line breaks.
        val base64 = Regex("onAudioData\\(\"([^\"]+)\"\\)").find(script)!!.groupValues[1]
        assertArrayEquals(chunk, Base64.decode(base64, Base64.NO_WRAP))

        voice.stopRecording()
        // Stopping is confirmed by an onRecordingStopped script, after which the flag is false.
        awaitScript("onRecordingStopped")
        assertFalse(voice.isRecordingActive())
    }

    @Test
    fun recordingWithoutPermissionAsksThePageForIt() {
        // No RECORD_AUDIO grant here, so starting must ask the page instead of recording.
        voice.startRecording()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(script("onPermissionRequired(\"microphone\")"))
        assertFalse(voice.isRecordingActive())
    }

    @Test
    fun aFailingReadReachesThePageAsRecordingError() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Every read throws, and the message is expected to reach the page prefixed by the
            // bridge.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int =
                throw IllegalStateException("microphone lost")
        })
        voice.startRecording()
        val script = awaitScript("onRecordingError")
        assertTrue(script, script.contains("Recording thread error: microphone lost"))
    }

    @Test
    fun playAudioWrites24kHzPcmToTheTrack() {
        val written = mutableListOf<Pair<ByteArray, AudioFormat>>()
        // The data is copied because the track may reuse its buffer after the listener returns.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format -> written.add(data.copyOf() to format) }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            val pcm = ByteArray(480) { it.toByte() }
            voice.playAudio(Base64.encodeToString(pcm, Base64.NO_WRAP))
            assertTrue(voice.isPlayingActive())
            assertArrayEquals(pcm, written.single().first)
            // The track is expected to play at a 24000 Hz sample rate.
            assertEquals(24000, written.single().second.sampleRate)

            voice.stopPlaying()
            assertFalse(voice.isPlayingActive())

            written.clear()
            // Malformed base64 writes nothing to the track and doesn't start playback.
            voice.playAudio("x=")
            assertTrue(written.isEmpty())
            assertFalse(voice.isPlayingActive())
        } finally {
            // Listeners are registered on the shadow class, so this one must be removed even when
            // an assertion fails.
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }
}
