/*
 * Lets a page in a WebView record microphone audio as 16 kHz mono 16-bit PCM and play back
 * Base64-encoded 24 kHz mono 16-bit PCM, reporting events by calling handlers on
 * window.AndroidVoiceBridge through callBridgeFunction. Recording uses the AudioRecord built in
 * startRecording and a separate read thread, both torn down by stopRecording, with the volatile
 * recording flag shared between these steps. Playback builds its AudioTrack on the first playAudio
 * and keeps it until stopPlaying releases it, so the next playAudio creates a new one. Recording
 * needs RECORD_AUDIO; without it the page is asked to obtain the permission first.
 */
package app.bridge

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.core.content.ContextCompat
import org.json.JSONObject

/**
 *
 * 用于处理和实时语音对话
 * - 录音（AudioRecord）
 * - 播放（AudioTrack）
 */
class RealtimeVoiceBridge(
    private val context: Context,
    @JvmField val webView: android.webkit.WebView
) {
    /**
     * Set only by startRecording once the recorder reports STATE_INITIALIZED; a failed init is
     * released and reset to null, and stopRecording releases it and clears it again.
     */
    @JvmField
    var audioRecord: android.media.AudioRecord? = null
    /**
     * Null until playAudio calls initAudioTrack, and null again after stopPlaying or any failed
     * init.
     */
    private var audioTrack: android.media.AudioTrack? = null
    /**
     * Kept so stopRecording can wait for the read thread before releasing the recorder.
     */
    private var recordingThread: Thread? = null

    /** Posts the recording thread's chunks and errors (androidx.activity.b_2 case 21). */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile because JavaScript-interface calls and the read thread run on different threads; it
     * goes true only after the recorder has started and is cleared first thing in stopRecording.
     */
    @Volatile
    @JvmField
    var recording = false

    /**
     * Ensures play() runs once per track; only stopPlaying resets it.
     */
    @Volatile
    private var isPlaying = false

    /**
     * 初始化 AudioTrack
     */
    private fun initAudioTrack() {
        // On any failure audioTrack is left null, so playAudio's null-safe calls then play nothing
        // and its write count falls back to 0.
        try {
            val sampleRate = 24000
            val channelConfig = android.media.AudioFormat.CHANNEL_OUT_MONO
            val audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT

            val bufferSize = android.media.AudioTrack.getMinBufferSize(
                sampleRate,
                channelConfig,
                audioFormat
            )

            // getMinBufferSize reports failure as a negative error code instead of throwing, so
            // the code must check it before using it as a size.
            if (bufferSize == android.media.AudioTrack.ERROR ||
                bufferSize == android.media.AudioTrack.ERROR_BAD_VALUE) {
                FileLogger.error("RealtimeVoiceBridge", "Invalid AudioTrack buffer size: $bufferSize")
                return
            }

            // Twice the platform minimum, giving the stream more buffered room than the bare
            // minimum.
            audioTrack = android.media.AudioTrack(
                android.media.AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize * 2,
                android.media.AudioTrack.MODE_STREAM
            )

            // The constructor can return an unusable track without throwing, so its state is
            // checked and the native resources are released.
            if (audioTrack?.state != android.media.AudioTrack.STATE_INITIALIZED) {
                FileLogger.error("RealtimeVoiceBridge", "AudioTrack initialization failed")
                audioTrack?.release()
                audioTrack = null
                return
            }

            FileLogger.info("RealtimeVoiceBridge", "AudioTrack initialized successfully")
        } catch (e: Exception) {
            FileLogger.error("RealtimeVoiceBridge", "Error initializing AudioTrack", e)
            audioTrack = null
        }
    }

    /**
     * 检查是否正在录制
     */
    @JavascriptInterface
    fun isRecordingActive(): Boolean {
        return recording
    }

    /**
     * 检查是否正在播放
     */
    @JavascriptInterface
    fun isPlayingActive(): Boolean {
        return isPlaying
    }

    /**
     * 检查录音权限
     */
    @JavascriptInterface
    fun hasRecordPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 请求麦克风权限
     * 会调用MainActivity中的麦克风权限申请
     */
    @JavascriptInterface
    fun requestMicrophonePermission() {
        FileLogger.debug("RealtimeVoiceBridge", "Requesting microphone permission")

        // Only MainActivity can start the system request; otherwise the page gets an immediate
        // denial in the same onPermissionResult object shape.
        if (context is com.obdalio.urbanfriendshipstory.MainActivity) {
            context.requestMicrophonePermission()
        } else {
            FileLogger.error("RealtimeVoiceBridge", "Context is not MainActivity, cannot request permission")
            callBridgeFunction("onPermissionResult", """{"permission": "microphone", "granted": false}""")
        }
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    fun startRecording() {
        // A second start while recording is ignored, so only one recorder and one read thread
        // exist at a time.
        if (recording) {
            FileLogger.warn("RealtimeVoiceBridge", "Already recording")
            return
        }

        // 检查权限
        if (!hasRecordPermission()) {
            // The argument is the JavaScript string literal "microphone"; the page is expected to
            // get the permission and then call startRecording again.
            FileLogger.warn("RealtimeVoiceBridge", "No RECORD_AUDIO permission, notifying JS to request")
            callBridgeFunction("onPermissionRequired", "\"microphone\"")
            return
        }

        try {
            // Capture runs at 16 kHz while playback in initAudioTrack runs at 24 kHz, so recorded
            // and played PCM are not interchangeable.
            val sampleRate = 16000
            val channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO
            val audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT

            val bufferSize = android.media.AudioRecord.getMinBufferSize(
                sampleRate,
                channelConfig,
                audioFormat
            )

            if (bufferSize == android.media.AudioRecord.ERROR ||
                bufferSize == android.media.AudioRecord.ERROR_BAD_VALUE) {
                FileLogger.error("RealtimeVoiceBridge", "Invalid buffer size: $bufferSize")
                callBridgeFunction("onRecordingError", "\"Invalid audio buffer size\"")
                return
            }

            audioRecord = android.media.AudioRecord(
                android.media.MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize * 2
            )

            if (audioRecord?.state != android.media.AudioRecord.STATE_INITIALIZED) {
                FileLogger.error("RealtimeVoiceBridge", "AudioRecord initialization failed")
                audioRecord?.release()
                audioRecord = null
                callBridgeFunction("onRecordingError", "\"AudioRecord init failed\"")
                return
            }

            audioRecord?.startRecording()
            // The flag is raised after the recorder has started and before the read thread exists.
            recording = true

            // The read loop: each chunk goes to the page as onAudioData, a failing read as
            // onRecordingError.
            val thread = Thread(androidx.activity.b_2(21, this))

            // Maximum priority helps the read loop keep pace with the recorder's buffer.
            thread.priority = Thread.MAX_PRIORITY
            thread.start()
            recordingThread = thread

            FileLogger.info("RealtimeVoiceBridge", "Recording started successfully")
            // An empty argument produces a call with no parameters, e.g. onRecordingStarted().
            callBridgeFunction("onRecordingStarted", "")
        } catch (e: SecurityException) {
            FileLogger.error("RealtimeVoiceBridge", "Security exception starting recording", e)
            // JSONObject.quote turns the message into an escaped JavaScript string literal, so
            // quotes or newlines in it cannot break the generated script.
            callBridgeFunction("onRecordingError", JSONObject.quote("Security exception: ${e.message}"))
        } catch (e: Exception) {
            FileLogger.error("RealtimeVoiceBridge", "Error starting recording", e)
            // A null message is interpolated as the text null, giving the page the string "null".
            callBridgeFunction("onRecordingError", JSONObject.quote("${e.message}"))
        }
    }

    /**
     * 停止录音
     */
    @JavascriptInterface
    fun stopRecording() {
        // Stopping when not recording is a no-op and sends no onRecordingStopped.
        if (!recording) return

        recording = false
        try {
            // stop() ends a blocked read; the recorder is released only after the thread is done
            audioRecord?.stop()
            // Waits at most 1000 ms; the recorder is released after that whether or not the thread
            // has finished.
            recordingThread?.join(1000)
            recordingThread = null
            audioRecord?.release()
            audioRecord = null

            FileLogger.info("RealtimeVoiceBridge", "Recording stopped")
            callBridgeFunction("onRecordingStopped", "")
        } catch (e: Exception) {
            // On failure the flag is already false but onRecordingStopped is not sent to the page.
            FileLogger.error("RealtimeVoiceBridge", "Error stopping recording", e)
        }
    }

    /**
     * 播放音频（Base64编码的PCM数据）
     */
    @JavascriptInterface
    fun playAudio(base64Audio: String) {
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below and only
            // logged; the page is not notified.
            val bytes = android.util.Base64.decode(base64Audio, android.util.Base64.NO_WRAP)

            if (bytes.isEmpty()) {
                FileLogger.warn("RealtimeVoiceBridge", "Empty audio data")
                return
            }

            // The track is rebuilt only when it is missing or unusable, so consecutive chunks go
            // to the same track.
            if (audioTrack == null || audioTrack?.state != android.media.AudioTrack.STATE_INITIALIZED) {
                initAudioTrack()
            }

            if (!isPlaying) {
                audioTrack?.play()
                isPlaying = true
            }

            // In MODE_STREAM, write queues the PCM behind earlier chunks, so chunks play in call
            // order; a negative result is an error code, and a null track yields 0 without any
            // log.
            val written = audioTrack?.write(bytes, 0, bytes.size) ?: 0
            if (written < 0) {
                FileLogger.error("RealtimeVoiceBridge", "AudioTrack write error: $written")
            }
        } catch (e: Exception) {
            FileLogger.error("RealtimeVoiceBridge", "Error playing audio", e)
        }
    }

    /**
     * 停止播放
     */
    @JavascriptInterface
    fun stopPlaying() {
        try {
            // Does nothing unless playback actually started; pause and flush discard queued audio
            // that has not played before the track is released.
            if (audioTrack != null && isPlaying) {
                audioTrack?.apply {
                    pause()
                    flush()
                    release()
                }
                audioTrack = null
                isPlaying = false
                FileLogger.info("RealtimeVoiceBridge", "Playback stopped")
            }
        } catch (e: Exception) {
            FileLogger.error("RealtimeVoiceBridge", "Error stopping playback", e)
        }
    }

    /**
     * 统一的JS桥接函数调用
     */
    fun callBridgeFunction(functionName: String, argument: String) {
        // functionName and argument are placed into the script verbatim, so argument must already
        // be a valid JavaScript expression (a quoted string, a JSON object or nothing); a missing
        // handler only logs a console warning.
        val script = """
            javascript:
            (function() {
                try {
                    if (window.AndroidVoiceBridge && typeof window.AndroidVoiceBridge.$functionName === 'function') {
                        window.AndroidVoiceBridge.$functionName($argument);
                    } else {
                        console.warn('AndroidVoiceBridge.$functionName not found');
                    }
                } catch (e) {
                    console.error('Error calling AndroidVoiceBridge.$functionName:', e);
                }
            })();
        """.trimIndent()

        // View.post queues the script on the WebView's UI thread, which lets this method be called
        // from the JavaScript-interface thread or the recording thread.
        webView.post(JsDispatchRunnable(this, script, 0))
    }
}
