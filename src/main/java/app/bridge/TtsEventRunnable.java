package app.bridge;

/**
 * Runs one WebSocket event's script in the TTS bridge's WebView on the main thread.
 */
public final class TtsEventRunnable implements Runnable {
    public final AliyunTtsBridge bridge;
    public final String jsCode;
    public final String eventType;

    public TtsEventRunnable(AliyunTtsBridge bridge, String jsCode, String eventType) {
        this.bridge = bridge;
        this.jsCode = jsCode;
        this.eventType = eventType;
    }

    @Override
    public final void run() {
        bridge.webView.evaluateJavascript(jsCode, new JsCallbackReceiver(bridge, eventType));
    }
}
