/*
 * Fetches url through the bridge's httpGet and switches to the main dispatcher to pass the
 * response to the success callback for callbackId; any Exception is logged and goes to the error
 * callback instead.
 */
package app.bridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getApiRequest(bridge: ApiProxyBridge, url: String, callbackId: String) {
    try {
        val response = bridge.httpGet(url)
        withContext(Dispatchers.Main, GetSuccessCallback(bridge, response, callbackId, null) as suspend CoroutineScope.() -> Unit)
    } catch (e: Exception) {
        FileLogger.error("ApiProxyBridge", "GET请求失败: ${e.message}", e)
        withContext(Dispatchers.Main, GetErrorCallback(bridge, e, callbackId, null) as suspend CoroutineScope.() -> Unit)
    }
}
