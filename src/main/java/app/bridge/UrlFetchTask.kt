/*
 * Performs a blocking GET inside run, so the caller must run it off the main thread. A successful
 * body reaches the callback with the flag true, while a failure is logged and reported as a JSON
 * object with an "error" field and the flag false.
 */
package app.bridge

import android.util.Base64
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads url and hands the body to the callback named callbackId as Base64. An empty callbackId
 * drops both success and error results.
 */
class UrlFetchTask(private val memory: AndroidMemoryManager, private val url: String, private val callbackId: String) {

    fun run() {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setConnectTimeout(30000)
            connection.setReadTimeout(60000)
            val responseCode = connection.responseCode
            // Any status outside 2xx, such as 404, disconnects and throws, so the catch below
            // reports the message "HTTP 404".
            if (responseCode !in 200..299) {
                connection.disconnect()
                throw Exception("HTTP ${responseCode}")
            }
            val data = connection.inputStream.use { it.readBytes() }
            connection.disconnect()
            // NO_WRAP keeps the encoded body on one line with no inserted newlines.
            val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
            if (callbackId.isNotEmpty()) {
                memory.evaluateCallback(callbackId, base64, true)
            }
        } catch (e: Exception) {
            FileLogger.error("AndroidMemoryManager", "getFromUrlAsync 失败: ${e.message}", e)
            if (callbackId.isNotEmpty()) {
                memory.evaluateCallback(callbackId, JSONObject().apply { put("error", e.message) }.toString(), false)
            }
        }
    }
}
