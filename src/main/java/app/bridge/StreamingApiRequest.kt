/*
 * Sends a POST whose headers arrive as a JSON object string and reads the response as a line
 * stream in server-sent-events style. Each "data: " payload is passed on the main dispatcher to a
 * per-chunk callback until a "[DONE]" payload triggers the end callback. A non-200 status is
 * turned into an exception, so it reaches the page through the same error callback as network or
 * parsing failures. The connection is disconnected in every case.
 */
package app.bridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

suspend fun streamingApiRequest(
    bridge: ApiProxyBridge,
    url: String,
    headers: String,
    body: String,
    callbackId: String,
) {
    var connection: HttpURLConnection? = null
    try {
        val urlObj = URL(url)
        connection = urlObj.openConnection() as HttpURLConnection

        connection.apply {
            requestMethod = "POST"
            doOutput = true
            doInput = true
            // The read timeout applies to each read, so a pause longer than 60 s between streamed
            // lines fails the request.
            connectTimeout = 60000 // 60秒连接超时
            readTimeout = 60000    // 60秒读取超时
        }

        // 解析并设置请求头
        val headersObj = JSONObject(headers)
        // Malformed headers JSON throws before the body is written and is reported through the
        // error callback.
        headersObj.keys().forEach { key ->
            connection.setRequestProperty(key, headersObj.getString(key))
        }

        // 写入请求体
        OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
            writer.write(body)
            writer.flush()
        }

        // Reading responseCode completes the request and blocks until the status line arrives.
        val responseCode = connection.responseCode
        FileLogger.debug("ApiProxyBridge", "流式响应状态码: $responseCode")

        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader(InputStreamReader(connection.inputStream, "UTF-8")).useLines { lines ->
                lines.forEach { line ->
                    if (line.isNotBlank() && line.startsWith("data: ")) {
                        val data = line.substring(6) // 移除 "data: " 前缀

                        if (data == "[DONE]") {
                            // 通知前端流式响应结束
                            withContext(Dispatchers.Main, EndStreamCallbackCoroutine(callbackId, bridge, null) as suspend CoroutineScope.() -> Unit)
                            // Leaves the useLines block, which closes the reader, so lines after
                            // [DONE] are never read; a stream that ends without [DONE] sends no
                            // end callback.
                            return@useLines
                        }
                        withContext(Dispatchers.Main, StreamDataCallbackCoroutine(bridge, data, callbackId, null) as suspend CoroutineScope.() -> Unit)

                    }
                }
            }
        } else {
            // errorStream can be null for some failures, so the normal input stream is read
            // instead; if that read throws, the catch below still reports the error.
            val errorStream = connection.errorStream ?: connection.inputStream
            val errorMsg = errorStream.bufferedReader().use { it.readText() }
            throw Exception("HTTP $responseCode: $errorMsg")
        }
    } catch (e: Exception) {
        FileLogger.error("ApiProxyBridge", "流式API请求失败: ${e.message}", e)
        withContext(Dispatchers.Main, ErrorCallbackAsync(bridge, e, callbackId, null) as suspend CoroutineScope.() -> Unit)
    } finally {
        // Runs after success, after [DONE] and after failures alike, releasing the connection once
        // the callbacks have been dispatched.
        connection?.disconnect()
    }
}
