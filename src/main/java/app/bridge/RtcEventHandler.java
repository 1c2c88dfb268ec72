package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class RtcEventHandler {
    public final VoiceChatController voiceChat;

    public RtcEventHandler(VoiceChatController voiceChatController) {
        this.voiceChat = voiceChatController;
    }

    /**
     * Only logs the error. No controller state changes.
     */
    public static void reportRtcError(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "code");
        Intrinsics.checkNotNullParameter(str2, "message");
        FileLogger.INSTANCE.error("VoiceChatController", "RTC错误: " + str + " - " + str2, null);
    }

    /**
     * A disconnect always clears the screen-sharing flag.
     */
    public final void onRtcDisconnected(String str) {
        Intrinsics.checkNotNullParameter(str, "reason");
        FileLogger.INSTANCE.warn("VoiceChatController", "RTC 断连: ".concat(str), null);
        VoiceChatController voiceChatController = this.voiceChat;
        voiceChatController.screenSharing = false;
        voiceChatController.getClass();
    }
}
