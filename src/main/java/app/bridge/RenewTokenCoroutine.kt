package app.bridge

private suspend fun renewToken(manager: RtcManager) {
    try {
        // If fetching throws, updateToken is skipped and the error is logged, not rethrown.
        val (newToken, _) = manager.fetchRtcToken(manager.roomId, manager.userId)
        manager.room?.updateToken(newToken)
        AppLogger.debug("RTCManager", "Token 续期成功")
    } catch (e: Exception) {
        AppLogger.error("RTCManager", "Token 续期失败: ${e.message}", null)
        if (manager.errorReporter != null) {
            RtcErrorReporter.report("TOKEN_RENEW_FAILED", e.message ?: "")
        }
    }
}
