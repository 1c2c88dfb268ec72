package app.bridge;

import android.os.Handler;
import android.os.Looper;

public final class TtsWebSocketListener {
    public final String callbackName;

    public final AliyunTtsBridge bridge;

    public TtsWebSocketListener(AliyunTtsBridge bridge, String callbackName) {
        this.bridge = bridge;
        this.callbackName = callbackName;
    }

    public final void onOpen(m6.f_2 webSocket, a6.g0_2 response) {
        y3.b_2.F(webSocket, "webSocket");
        FileLogger.INSTANCE.debug(bridge.logTag, "WebSocket 连接已打开");
        q6.c_2 jsonObject = new q6.c_2();
        jsonObject.v("open", "type");
        String obj = jsonObject.toString();
        y3.b_2.E(obj, "JSONObject().apply {\n   …\n            }.toString()");
        dispatchToJs("onopen", obj);
    }

    public final void onClosing(m6.f_2 webSocket, int i, String str) {
        FileLogger.INSTANCE.debug(bridge.logTag, "WebSocket 正在关闭: " + i + " - " + str);
    }

    public final void onClose(m6.f_2 webSocket, int i, String str) {
        y3.b_2.F(webSocket, "webSocket");
        FileLogger.INSTANCE.debug(bridge.logTag, "WebSocket 已关闭: " + i + " - " + str);
        q6.c_2 jsonObject = new q6.c_2();
        jsonObject.v("close", "type");
        jsonObject.v(i, "code");
        jsonObject.v(str, "reason");
        String obj = jsonObject.toString();
        y3.b_2.E(obj, "JSONObject().apply {\n   …\n            }.toString()");
        dispatchToJs("onclose", obj);
    }

    public final void onFailure(a6.l0_2 webSocket, Throwable t) {
        y3.b_2.F(webSocket, "webSocket");
        FileLogger.INSTANCE.error(bridge.logTag, "WebSocket 连接失败", t);
        q6.c_2 jsonObject = new q6.c_2();
        jsonObject.v("error", "type");
        String message = t.getMessage();
        if (message == null) {
            message = "Unknown error";
        }
        jsonObject.v(message, "error");
        String obj = jsonObject.toString();
        y3.b_2.E(obj, "JSONObject().apply {\n   …\n            }.toString()");
        dispatchToJs("onerror", obj);
    }

    public final void dispatchToJs(String eventType, String jsonData) {
        AliyunTtsBridge ttsBridge = bridge;
        String token = callbackName;
        try {
            String jsCode = "if (window." + token + " && window." + token + "." + eventType + ") { window." + token + "." + eventType + "(" + jsonData + "); }";
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new androidx.emoji2.text.l_2(ttsBridge, jsCode, eventType, 5);
            handler.post(r);
        } catch (Exception e) {
            FileLogger.INSTANCE.error(ttsBridge.logTag, "发送回调到 JS 失败", e);
        }
    }
}
