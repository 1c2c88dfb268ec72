package app.bridge;

public final class GetSuccessCallback extends d5.g_2 implements k5.p {
    public final String callbackName;
    public final String rawValue;

    public final ApiProxyBridge bridge;

    public GetSuccessCallback(ApiProxyBridge bridge, String rawValue, String callbackName, b5.e_2 continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.rawValue = rawValue;
        this.callbackName = callbackName;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        ApiProxyBridge apiProxyBridge = bridge;
        return new GetSuccessCallback(apiProxyBridge, rawValue, callbackName, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((GetSuccessCallback) a((s5.s_2) obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 suspendState = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        String escaped = ApiProxyBridge.escapeJs(bridge, rawValue);
        String script = y3.b_2.q0("\n                        (function() {\n                            try {\n                                var callback = " + callbackName + ";\n                                if (typeof callback === 'function') {\n                                    callback(null, " + escaped + ");\n                                } else {\n                                    console.error('ApiProxyBridge: GET回调函数不存在');\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge GET回调执行错误:', e);\n                            }\n                        })();\n                    ");
        ApiProxyBridge apiProxyBridge = bridge;
        apiProxyBridge.webView.evaluateJavascript(script, null);
        return w4.k_2.a;
    }
}
