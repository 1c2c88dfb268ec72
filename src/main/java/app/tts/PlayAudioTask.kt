/*
 * Decodes a Base64 WAV payload and plays it through the bridge at the given volume, then reports
 * the outcome to the bridge on the main thread: onPlaybackDone after playback, onPlaybackError if
 * anything throws.
 */
package app.tts

import android.util.Base64
import app.bridge.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class PlayAudioTask(private val bridge: LocalTtsBridge, private val base64Data: String, private val volume: Float) {
    suspend fun run() = try {
        FileLogger.debug("LocalTTSBridge", "开始播放音频, volume=$volume")
        bridge.stopTrack()
        val wavData = Base64.decode(base64Data, Base64.NO_WRAP)
        // Suspends until LocalTtsBridge.playWav resumes the continuation, or continues at once if
        // it returns a result directly, so completion is reported only after playback ends.
        suspendCoroutineUninterceptedOrReturn { LocalTtsBridge.playWav(bridge, wavData, volume, it) }
        withContext(Dispatchers.Main) { bridge.onPlaybackDone() }
    } catch (e: Exception) {
        FileLogger.error("LocalTTSBridge", "音频播放失败", e)
        withContext(Dispatchers.Main) { bridge.onPlaybackError(e) }
    }
}
