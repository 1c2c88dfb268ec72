package app.bridge

import android.util.Base64
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class UrlUploadTask(private val callbackId: String, private val contentType: String, private val base64Data: String, private val url: String, private val memory: AndroidMemoryManager) {

    fun run() {
        // Without a callback name the second argument serves as the callback name and the default type is sent
        var callbackFunc = if (callbackId.isNotEmpty()) callbackId else contentType
        // An explicit type is used only when both arguments are set. For example, callbackId "" with
        // contentType "cb" calls back "cb" and sends application/octet-stream.
        var mimeType = if (callbackId.isNotEmpty() && contentType.isNotEmpty()) contentType else "application/octet-stream"
        // When both callbackId and contentType are empty, the result is only logged.
        var shouldCallback = callbackFunc.isNotEmpty()
        try {
            // Invalid Base64 throws here, before any connection is opened, and is reported through
            // the error callback.
            val data = Base64.decode(base64Data, Base64.NO_WRAP)
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "PUT"
            connection.doOutput = true
            connection.setConnectTimeout(30000)
            connection.setReadTimeout(60000)
            connection.setRequestProperty("Content-Type", mimeType)
            // The length is the decoded byte count. For example, "AAAA" decodes to 3 bytes.
            connection.setRequestProperty("Content-Length", data.size.toString())
            connection.outputStream.use { it.write(data) }
            // Reading responseCode completes the request. The body is never read, so the
            // connection is closed before the status check.
            val responseCode = connection.responseCode
            connection.disconnect()
            if (responseCode !in 200..299) throw Exception("HTTP ${responseCode}")
            if (shouldCallback) {
                memory.evaluateCallback(callbackFunc, JSONObject().apply {
                    put("success", true)
                    put("status", responseCode)
                }.toString(), true)
            }
        } catch (e: Exception) {
            FileLogger.error("AndroidMemoryManager", "putToUrlAsync 失败: ${e.message}", e)
            if (shouldCallback) {
                memory.evaluateCallback(callbackFunc, JSONObject().apply { put("error", e.message) }.toString(), false)
            }
        }
    }
}
