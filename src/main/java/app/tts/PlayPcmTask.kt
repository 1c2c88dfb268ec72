/*
 * Plays raw PCM bytes through an AudioTrack for the bridge, writing in chunks while bridge.playing
 * stays true. It then waits for the buffered audio to drain and finally resumes the caller's
 * continuation, so a suspended caller continues whether playback succeeded, stopped early or
 * threw.
 */
package app.tts

import android.media.AudioTrack
import app.bridge.FileLogger
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

class PlayPcmTask(
    private val bridge: LocalTtsBridge,
    private val audioTrack: AudioTrack,
    private val pcmBytes: ByteArray,
    private val chunkSize: Int,
    private val player: CancellableContinuation<Unit>
) {
    suspend fun run() {
        try {
            playPcm()
        } catch (e: Exception) {
            FileLogger.error("LocalTTSBridge", "AudioTrack播放异常: ${e.message}", null)
        } finally {
            // The check on isActive keeps a cancelled or already resumed continuation from being
            // resumed.
            if (player.isActive) player.resume(Unit) { }
        }
    }

    private suspend fun playPcm() {
        audioTrack.play()

        var offset = 0
        // Offset advances by the count AudioTrack actually accepted, so a short write is continued
        // from where it stopped; clearing bridge.playing ends the loop early.
        while (offset < pcmBytes.size && bridge.playing) {
            val bytesToWrite: Int = minOf(chunkSize, pcmBytes.size - offset)
            val written = audioTrack.write(pcmBytes, offset, bytesToWrite)
            if (written < 0) {
                FileLogger.error("LocalTTSBridge", "AudioTrack写入错误: $written", null)
                break
            }
            offset += written
        }

        if (bridge.playing) {
            // Wait for the audio still buffered in the track, plus a short margin
            val totalDurationMs: Long =
                (pcmBytes.size / 2).toLong() * 1000L / LocalTtsBridge.SAMPLE_RATE
            val playbackHead: Int = audioTrack.playbackHeadPosition
            var remainingMs: Long =
                totalDurationMs - playbackHead.toLong() * 1000L / LocalTtsBridge.SAMPLE_RATE

            if (remainingMs < 0) {
                remainingMs = 0
            }
            // The 500 ms margin, plus the clamp to zero above, still waits when the head has
            // passed the computed total.
            delay(remainingMs + 500)
        }

        FileLogger.debug("LocalTTSBridge", "AudioTrack播放完成")
    }
}
