/*
 * Receives the result of a JavaScript evaluation started by the owning AliyunTtsBridge. It
 * discards the value and logs only the event name under the owner's log tag.
 */
package app.bridge;

import android.webkit.ValueCallback;

/**
 * 接收 JS 执行结果回调的 ValueCallback。
 */
public final class JsCallbackReceiver implements ValueCallback {

    public final AliyunTtsBridge owner;
    public final String event;

    public JsCallbackReceiver(AliyunTtsBridge aliyunTtsBridge, String event) {
        this.owner = aliyunTtsBridge;
        this.event = event;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        // 忽略结果，仅记录日志
        FileLogger.INSTANCE.debug(owner.logTag, "JS 回调执行完成: ".concat(event));
    }
}
