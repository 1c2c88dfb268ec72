/*
 * Logs RTC failures and reacts to disconnects for a VoiceChatController. Errors are only logged
 * with their code and message. A disconnect is logged as a warning and clears the controller's
 * screenSharing flag.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class RtcEventHandler {
    public final VoiceChatController voiceChat;

    public RtcEventHandler(VoiceChatController voiceChatController) {
        this.voiceChat = voiceChatController;
    }

    public static void reportRtcError(String code, String message) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(message, "message");
        FileLogger.INSTANCE.error("VoiceChatController", "RTC错误: " + code + " - " + message, null);
    }

    public final void onRtcDisconnected(String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        FileLogger.INSTANCE.warn("VoiceChatController", "RTC 断连: ".concat(reason), null);
        VoiceChatController voiceChatController = this.voiceChat;
        voiceChatController.screenSharing = false;
        voiceChatController.getClass();
    }
}
