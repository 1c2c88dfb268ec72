package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postApiRequest(
    bridge: APIProxyBridge,
    url: String,
    headers: String,
    body: String,
    callbackId: String) {
    try {
        val response = bridge.httpPost(url, headers, body)
        withContext(Dispatchers.Main) {
            app.bridge.SuccessCallback(response, callbackId)
        }
    } catch (e: Exception) {
        FileLogger.error("ApiProxyBridge", "API请求失败: ${e.message}", e)
        withContext(Dispatchers.Main) {
            app.bridge.ErrorCallbackJob(e, callbackId)
        }
    }

}
