package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class JsDispatchRunnable implements Runnable {
    public final int action;
    public final RealtimeVoiceBridge owner;
    public final String payload;

    public JsDispatchRunnable(RealtimeVoiceBridge realtimeVoiceBridge, String str, int i) {
        action = i;
        owner = realtimeVoiceBridge;
        payload = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final int i = this.action;
        RealtimeVoiceBridge realtimeVoiceBridge = this.owner;
        String str = this.payload;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(realtimeVoiceBridge, "this$0");
                Intrinsics.checkNotNullParameter(str, "$script");
                realtimeVoiceBridge.webView.evaluateJavascript(str, null);
                break;
            default:
                Intrinsics.checkNotNullParameter(realtimeVoiceBridge, "this$0");
                realtimeVoiceBridge.callBridgeFunction("onAudioData", "\"" + str + "\"");
                break;
        }
    }
}
