/*
 * Drains the bridge's request queue one request at a time, synthesizing each before taking the
 * next. If the engine was released, it first reinitializes it on the IO dispatcher. If that fails
 * or throws, every queued request is answered with a failure through onTTSGenerated. Each exit
 * path clears bridge.processing, so a later enqueue can start a new run.
 */
package app.tts

import app.bridge.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ProcessQueueTask(private val bridge: LocalTtsBridge) {
    suspend fun run() {
        if (bridge.released) {
            FileLogger.debug("LocalTTSBridge", "检测到TTS资源已释放，尝试重新初始化...")
            try {
                // A successful reinit clears released, so later runs skip this step.
                val success = withContext(Dispatchers.IO) { bridge.engine.initialize() }
                if (success) {
                    bridge.released = false
                    FileLogger.debug("LocalTTSBridge", "TTS引擎重新初始化成功")
                } else {
                    FileLogger.error("LocalTTSBridge", "TTS引擎重新初始化失败，清空队列", null)
                    while (bridge.requestQueue.isNotEmpty()) {
                        // poll can still return null if another caller empties the queue between
                        // the check and the poll.
                        val req = bridge.requestQueue.poll() ?: continue
                        // requestId is passed through JSONObject.quote so the payload stays valid
                        // JSON whatever characters the id holds.
                        bridge.callJs("onTTSGenerated", """{"success":false,"requestId":${JSONObject.quote(req.requestId.toString())},"message":"TTS引擎重新初始化失败"}""")
                    }
                    bridge.processing = false
                    return
                }
            } catch (e: Exception) {
                FileLogger.error("LocalTTSBridge", "TTS重新初始化异常", e)
                while (bridge.requestQueue.isNotEmpty()) {
                    val req = bridge.requestQueue.poll() ?: continue
                    bridge.callJs("onTTSGenerated", """{"success":false,"requestId":${JSONObject.quote(req.requestId.toString())},"message":${JSONObject.quote(e.message)}}""")
                }
                bridge.processing = false
                return
            }
        }

        while (bridge.requestQueue.isNotEmpty()) {
            val req = bridge.requestQueue.poll() ?: break
            FileLogger.debug("LocalTTSBridge", "处理队列请求: requestId=${req.requestId}, 剩余=${bridge.requestQueue.size}")
            // Suspends until synthesize resumes the continuation, so requests are synthesized
            // strictly in queue order.
            suspendCoroutineUninterceptedOrReturn { LocalTtsBridge.synthesize(bridge, req.text, req.requestId, it) }
        }
        bridge.processing = false
        FileLogger.debug("LocalTTSBridge", "队列处理完成")
    }
}
