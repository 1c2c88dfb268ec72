/*
 * Starts the voice chat session once screen-capture permission arrives. It builds the system
 * prompt, makes a config from originalConfig and that prompt, starts RTC on the IO dispatcher,
 * then passes the permission Intent to the RTC manager and marks screen sharing on. A failed start
 * stops early. A BridgeException leads to the not-active routine on the main thread, and any other
 * exception is only logged.
 */
package app.bridge

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RTC 会话启动流程：加载 prompt → 拼装 config → 启动 RTC → 建立屏幕共享。
 */
internal suspend fun startSessionRoutine(controller: VoiceChatController, originalConfig: VoiceChatConfig, data: Intent) {
    try {
        val rawPrompt = VoiceChatController.buildSystemPrompt(controller)
        // Logs only the length and the first 100 characters, e.g. a 2,000-character prompt shows
        // just its opening 100.
        FileLogger.debug(
            "VoiceChatController",
            "Prompt 加载完成, 长度=${rawPrompt.length}, 前100字: ${rawPrompt.take(100)}"
        )
        val effectiveConfig = VoiceChatConfig.withSystemPrompt(originalConfig, rawPrompt)

        // 确保 Engine 事件处理器已设置
        controller.rtcManager.errorReporter = controller.engineEventHandler
        // A false result ends the routine below, so screen capture is never requested and
        // screenSharing is left as it was.
        val started = withContext(Dispatchers.IO) {
            startRtcSession(controller, effectiveConfig)
        }
        if (!started) {
            FileLogger.error("VoiceChatController", "RTC 会话启动失败", null)
            return
        }

        // 启动屏幕捕获 (joining is asynchronous: the capture waits for RoomEventListener's join)
        controller.rtcManager.onScreenCapturePermission(data)

        // Set only after a successful start and after the capture request is handed over.
        controller.screenSharing = true
        FileLogger.debug("VoiceChatController", "全模态会话已启动")
    } catch (e: BridgeException) {
        FileLogger.warn("VoiceChatController", "RTC 未激活: ${e.message}", null)
        // 切换到主线程处理
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, PetNotActiveToastCoroutine(controller, null) as suspend CoroutineScope.() -> Unit)
    } catch (e: Exception) {
        // Other failures are only logged, so the page gets no message and screenSharing stays
        // unchanged.
        FileLogger.error("VoiceChatController", "启动会话失败: ${e.message}", e)
    }
}
