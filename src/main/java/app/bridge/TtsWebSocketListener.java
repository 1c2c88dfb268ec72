/*
 * Turns OkHttp WebSocket events for `AliyunTtsBridge` into calls on a page JavaScript object named
 * by `callbackName`. Each event is turned into a small JSON object with a "type" field, and
 * `dispatchToJs` builds a guarded call such as `window.tts.onmessage({...})` and posts it to the
 * main thread, because OkHttp calls these methods on its own threads. Open, close, failure, text
 * and binary events are forwarded, while the closing handshake is only logged.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import org.json.JSONObject;

public final class TtsWebSocketListener extends WebSocketListener {
    public final String callbackName;

    public final AliyunTtsBridge bridge;

    public TtsWebSocketListener(AliyunTtsBridge bridge, String callbackName) {
        this.bridge = bridge;
        this.callbackName = callbackName;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");
        FileLogger.INSTANCE.debug(bridge.logTag, "WebSocket 连接已打开");
        JSONObject jsonObject = new JSONObject(Map.of("type", "open"));
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "JSONObject().apply {\n   …\n            }.toString()");
        // Example: with callbackName "tts" this runs `window.tts.onopen({"type":"open"})` if that
        // handler exists.
        dispatchToJs("onopen", json);
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        FileLogger.INSTANCE.debug(bridge.logTag, "WebSocket 正在关闭: " + code + " - " + reason);
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");
        FileLogger.INSTANCE.debug(bridge.logTag, "WebSocket 已关闭: " + code + " - " + reason);
        JSONObject jsonObject = new JSONObject(Map.of("type", "close", "code", code, "reason", reason));
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "JSONObject().apply {\n   …\n            }.toString()");
        dispatchToJs("onclose", json);
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");
        FileLogger.INSTANCE.error(bridge.logTag, "WebSocket 连接失败", t);
        String message = t.getMessage();
        if (message == null) {
            // A failure without a message still gives the page a non-empty "error" string.
            message = "Unknown error";
        }
        JSONObject jsonObject = new JSONObject(Map.of("type", "error", "error", message));
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "JSONObject().apply {\n   …\n            }.toString()");
        dispatchToJs("onerror", json);
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        JSONObject jsonObject = new JSONObject(Map.of("type", "message", "data", text));
        dispatchToJs("onmessage", jsonObject.toString());
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames reach JavaScript as Base64 text under "data", with the "binary" type
        // telling them apart from text frames.
        JSONObject jsonObject = new JSONObject(Map.of("type", "binary", "data", bytes.base64()));
        dispatchToJs("onmessage", jsonObject.toString());
    }

    /**
     * The JSON is inserted unquoted as an object literal, and `callbackName` and `eventType` as
     * property names. The call is guarded, so a missing object or handler is skipped silently in
     * the page.
     */
    public final void dispatchToJs(String eventType, String jsonData) {
        AliyunTtsBridge ttsBridge = bridge;
        String callbackName = this.callbackName;
        try {
            String jsCode = "if (window." + callbackName + " && window." + callbackName + "." + eventType + ") { window." + callbackName + "." + eventType + "(" + jsonData + "); }";
            // A new main-looper handler is created for each event; posting keeps the events in
            // arrival order on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new TtsEventRunnable(ttsBridge, jsCode, eventType);
            handler.post(r);
        } catch (Exception e) {
            FileLogger.INSTANCE.error(ttsBridge.logTag, "发送回调到 JS 失败", e);
        }
    }
}
