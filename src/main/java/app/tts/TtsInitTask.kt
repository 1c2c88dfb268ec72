/*
 * Initializes the bridge's TTS engine on the IO dispatcher and reports the outcome to JavaScript
 * through onTTSInitialized, whether initialize returns false or throws.
 */
package app.tts

import app.bridge.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TtsInitTask(private val bridge: LocalTtsBridge) {
    suspend fun run() = try {
        FileLogger.debug("LocalTTSBridge", "开始初始化本地TTS引擎...")
        val success = withContext(Dispatchers.IO) { bridge.engine.initialize() }
        bridge.callJs("onTTSInitialized", if (success) """{"success": true, "message": "TTS引擎初始化成功"}""" else """{"success": false, "message": "TTS引擎初始化失败"}""")
    } catch (e: Exception) {
        FileLogger.error("LocalTTSBridge", "TTS初始化异常", e)
        // JSONObject.quote escapes the exception message, so the payload stays valid JSON.
        bridge.callJs("onTTSInitialized", """{"success": false, "message": ${JSONObject.quote(e.message)}}""")
    }
}
