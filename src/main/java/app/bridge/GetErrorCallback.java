package app.bridge;

public final class GetErrorCallback extends d5.g_2 implements k5.p {
    public final String callbackName;
    public final Exception error;

    public final ApiProxyBridge bridge;

    public GetErrorCallback(ApiProxyBridge bridge, Exception error, String callbackName, b5.e_2 continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.error = error;
        this.callbackName = callbackName;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        ApiProxyBridge apiProxyBridge = bridge;
        return new GetErrorCallback(apiProxyBridge, error, callbackName, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((GetErrorCallback) a((s5.s_2) obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 suspendState = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        String errorMsg = this.error.getMessage();
        if (errorMsg == null) {
            errorMsg = "未知错误";
        }
        String escaped = ApiProxyBridge.escapeJs(this.bridge, errorMsg);
        String script = y3.b_2.q0("\n                        (function() {\n                            try {\n                                var callback = " + this.callbackName + ";\n                                if (typeof callback === 'function') {\n                                    callback(\"" + escaped + "\", null);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge GET错误回调执行失败:', e);\n                            }\n                        })();\n                    ");
        this.bridge.webView.evaluateJavascript(script, null);
        return w4.k_2.a;
    }
}
