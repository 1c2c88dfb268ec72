package app.bridge

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Result of one rtc-proxy action sent by RtcManager.postAction: the reply is only logged, and the
 * follow-up callback runs once the request is over, whether it succeeded or not.
 */
class PostActionCallback(
    private val action: String,
    private val callback: (() -> Unit)?
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        FileLogger.error("RTCManager", "$action 请求失败: ${e.message}", e)
        callback?.invoke()
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { it.body?.string() }
        FileLogger.debug("RTCManager", "$action 响应: HTTP ${response.code}, body=$body")
        callback?.invoke()
    }
}
