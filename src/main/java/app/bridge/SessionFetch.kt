/*
 * Starts a voice chat through the controller's rtcManager and returns that call's result.
 */
package app.bridge

suspend fun startRtcSession(controller: VoiceChatController, config: VoiceChatConfig): Boolean {
    return controller.rtcManager.startVoiceChat(config)
}
