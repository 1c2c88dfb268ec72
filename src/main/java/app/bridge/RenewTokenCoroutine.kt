package app.bridge

internal suspend fun renewToken(manager: RtcManager) {
    try {
        // If fetching throws, updateToken is skipped and the error is logged, not rethrown;
        // a cancellation is rethrown so the coroutine ends.
        val (newToken, _) = manager.fetchRtcToken(manager.roomId, manager.userId)
        manager.room?.updateToken(newToken)
        FileLogger.debug("RTCManager", "Token 续期成功")
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        FileLogger.error("RTCManager", "Token 续期失败: ${e.message}", null)
        if (manager.errorReporter != null) {
            RtcEventHandler.reportRtcError("TOKEN_RENEW_FAILED", e.message ?: "")
        }
    }
}
