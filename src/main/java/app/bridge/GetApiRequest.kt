package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getApiRequest(bridge: APIProxyBridge, url: String, callbackId: String) {
    try {
        val response = bridge.httpGet(url)
        withContext(Dispatchers.Main) {
            app.bridge.GetSuccessCallback(response, callbackId)
        }
    } catch (e: Exception) {
        FileLogger.error("ApiProxyBridge", "GET请求失败: ${e.message}", e)
        withContext(Dispatchers.Main) {
            app.bridge.GetErrorCallback(e, callbackId)
        }
    }
}
