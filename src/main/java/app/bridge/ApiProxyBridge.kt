/*
 * Lets WebView JavaScript make HTTP requests through native code. Each @JavascriptInterface entry
 * point logs the call and launches the matching request routine on a shared IO coroutine scope, so
 * the JavaScript caller returns at once and hears back only through the named callback. httpGet
 * and httpPost are blocking helpers that return the body on status 200 and throw otherwise.
 * escapeJs turns a string into a quoted JavaScript literal. All launched work is a child of job,
 * so cancelling it stops every pending request.
 */
package app.bridge

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * API代理Bridge - 用于在WebView中处理跨域请求
 */
class ApiProxyBridge(
    context: Context,
    @JvmField val webView: WebView
) {
    /**
     * SupervisorJob keeps one failed request from cancelling its siblings or the scope, while
     * cancelling this job cancels all requests still running.
     */
    val job = SupervisorJob()
    /**
     * Dispatchers.IO suits the blocking HttpURLConnection calls the launched routines make.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * 将字符串转换为 JavaScript 安全的字符串字面量
     */
    fun escapeJs(input: String): String {
        // Wraps the result in double quotes and escapes backslash, both quote kinds, newline,
        // carriage return and tab; e.g. a"b becomes "a\"b" with the outer quotes included. Any
        // other character, other control characters too, passes through unchanged.
        return buildString {
            append('"')
            input.forEach { ch ->
                when (ch) {
                    '\\' -> append("\\\\")
                    '"' -> append("\\\"")
                    '\'' -> append("\\'")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    '\t' -> append("\\t")
                    else -> append(ch)
                }
            }
            append('"')
        }
    }

    /**
     * 执行 HTTP POST 请求，参数包含完整 URL 与键值映射
     */
    @Throws(Exception::class)
    internal fun httpPost(url: String, headersJson: String, body: String): String {
        val urlObj = URL(url)
        val conn = urlObj.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.doInput = true
            conn.connectTimeout = 60000
            conn.readTimeout = 60000

            // Headers arrive as a JSON object whose keys are header names. They must be set before
            // the output stream is opened, because HttpURLConnection rejects request properties
            // once connected. A malformed string makes JSONObject throw before anything is sent.
            val headers = JSONObject(headersJson)
            val headerNames = mutableListOf<String>()
            headers.keys().forEach { key ->
                conn.setRequestProperty(key, headers.getString(key))
                headerNames.add(key)
            }

            FileLogger.debug("ApiProxyBridge", "发送请求到: $url")
            // 只记录请求头名称，避免把鉴权信息写入日志
            FileLogger.debug("ApiProxyBridge", "请求头: $headerNames")

            // use closes the writer and the request body stream before the status is read.
            OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
                writer.write(body)
                writer.flush()
            }

            // Reading responseCode sends the request and waits up to the 60-second read timeout
            // for the reply.
            val code = conn.responseCode
            FileLogger.debug("ApiProxyBridge", "响应状态码: $code")

            // Only 200 counts as success. Any other code, other 2xx codes included, reads the
            // error body if there is one, else falls back to inputStream, which may itself throw
            // for error codes.
            val stream = if (code == 200) {
                conn.inputStream
            } else {
                conn.errorStream ?: conn.inputStream
            }

            val responseText = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.readText()
            }

            if (code != 200) {
                // The message carries the status and the full response body, e.g. HTTP 404
                // followed by the body text.
                throw Exception("HTTP $code: $responseText")
            }

            return responseText
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            conn.disconnect()
        }
    }

    /**
     * 执行 HTTP GET 请求
     */
    @Throws(Exception::class)
    internal fun httpGet(url: String): String {
        // Same status handling and 60-second timeouts as httpPost, but with no headers and no
        // body.
        val urlObj = java.net.URL(url)
        val conn = urlObj.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.connectTimeout = 60000
            conn.readTimeout = 60000

            FileLogger.debug("ApiProxyBridge", "发送GET请求到: $url")
            val code = conn.responseCode
            FileLogger.debug("ApiProxyBridge", "GET响应状态码: $code")

            val stream = if (code == 200) {
                conn.inputStream
            } else {
                conn.errorStream ?: conn.inputStream
            }

            val responseText = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.readText()
            }

            if (code != 200) {
                throw Exception("HTTP $code: $responseText")
            }

            return responseText
        } finally {
            conn.disconnect()
        }
    }

    /**
     * JavaScript bridge calls arrive off the main thread. Each returns right after launching its
     * work, so results reach the page only through callbackName.
     */
    @JavascriptInterface
    fun getRequest(url: String, callbackName: String) {
        FileLogger.debug("ApiProxyBridge", "收到GET请求: $url")
        scope.launch { getApiRequest(this@ApiProxyBridge, url, callbackName) }
    }

    @JavascriptInterface
    fun postRequest(
        url: String,
        headers: String,
        body: String,
        callbackName: String
    ) {
        FileLogger.debug("ApiProxyBridge", "收到API请求: $url")
        scope.launch {
            postApiRequest(this@ApiProxyBridge, url, headers, body, callbackName)
        }
    }

    /**
     * Same hand-off as postRequest, routed to the streaming routine.
     */
    @JavascriptInterface
    fun postRequestStream(
        url: String,
        headers: String,
        body: String,
        callbackName: String
    ) {
        FileLogger.debug("ApiProxyBridge", "收到流式API请求: $url")
        scope.launch {
            streamingApiRequest(this@ApiProxyBridge, url, headers, body, callbackName)
        }
    }
}
