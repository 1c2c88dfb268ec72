/*
 * Runs one of two WebView actions for `RealtimeVoiceBridge` on whatever thread it is posted to,
 * chosen by an integer code. Code 0 evaluates the payload as a complete script, and any other code
 * delivers the payload as a quoted string to the page's "onAudioData" bridge function.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class JsDispatchRunnable implements Runnable {
    public final int action;
    public final RealtimeVoiceBridge owner;
    public final String payload;

    public JsDispatchRunnable(RealtimeVoiceBridge owner, String payload, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final int action = this.action;
        RealtimeVoiceBridge owner = this.owner;
        String payload = this.payload;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(payload, "$script");
                // The payload is run exactly as given, with no escaping or wrapping.
                owner.webView.evaluateJavascript(payload, null);
                break;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The payload is wrapped in double quotes without escaping, so it must contain no
                // double quote, backslash or line break, which holds for Base64 text. For example
                // "QUJD" becomes the argument "\"QUJD\"".
                owner.callBridgeFunction("onAudioData", "\"" + payload + "\"");
                break;
        }
    }
}
