/*
 * Sends body to url through the bridge's httpPost with the given headers string, then delivers the
 * outcome on the main dispatcher: the response to the success callback, or any caught Exception,
 * after logging, to the error callback, both keyed by callbackId.
 */
package app.bridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postApiRequest(
    bridge: ApiProxyBridge,
    url: String,
    headers: String,
    body: String,
    callbackId: String) {
    try {
        val response = bridge.httpPost(url, headers, body)
        withContext(Dispatchers.Main, SuccessCallback(bridge, response, callbackId, null) as suspend CoroutineScope.() -> Unit)
    } catch (e: Exception) {
        FileLogger.error("ApiProxyBridge", "API请求失败: ${e.message}", e)
        withContext(Dispatchers.Main, ErrorCallbackJob(bridge, e, callbackId, null) as suspend CoroutineScope.() -> Unit)
    }

}
