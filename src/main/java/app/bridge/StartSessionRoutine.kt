package app.bridge

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RTC 会话启动流程：加载 prompt → 拼装 config → 启动 RTC → 建立屏幕共享。
 */
internal suspend fun startSessionRoutine(controller: VoiceChatController, originalConfig: VoiceChatConfig, data: Intent) {
    try {
        val rawPrompt = controller.buildSystemPrompt()
        AppLogger.debug(
            "VoiceChatController",
            "Prompt 加载完成, 长度=${rawPrompt.length}, 前100字: ${rawPrompt.take(100)}"
        )
        val systemPrompt = rawPrompt
        val effectiveConfig = originalConfig.withSystemPrompt(systemPrompt)

        // 确保 Engine 事件处理器已设置
        controller.rtcManager.eventHandler = controller.engineEventHandler
        val started = withContext(Dispatchers.IO) {
            startRtcSession(controller, effectiveConfig)
        }
        if (!started) {
            AppLogger.error("VoiceChatController", "RTC 会话启动失败", null)
            return
        }

        // 启动屏幕捕获
        controller.rtcManager.startScreenCapture(data)

        controller.screenSharing = true
        AppLogger.debug("VoiceChatController", "全模态会话已启动")
    } catch (e: BridgeException) {
        AppLogger.warn("VoiceChatController", "RTC 未激活: ${e.message}", null)
        // 切换到主线程处理
        withContext(Dispatchers.Main) {
            Bridge2Toast(controller)
        }
    } catch (e: Exception) {
        AppLogger.error("VoiceChatController", "启动会话失败: ${e.message}", e)
    }
}
