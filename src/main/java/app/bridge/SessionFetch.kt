package app.bridge

suspend fun sessionFetch(controller: VoiceChatController, config: VoiceChatConfig): Any? {
    return controller.rtcManager.startVoiceChat(config)
}
