package app.bridge;

/**
 * 独立协程类：流式错误回调
 */
public final class ErrorCallbackAsync extends d5.g_2 implements k5.p {
    public final Exception $e;
    public final String $onErrorCallback;
    public final ApiProxyBridge this$0;

    public ErrorCallbackAsync(ApiProxyBridge apiProxyBridge, Exception exc, String onErrorCallback, b5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = apiProxyBridge;
        this.$e = exc;
        this.$onErrorCallback = onErrorCallback;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new ErrorCallbackAsync(this.this$0, this.$e, this.$onErrorCallback, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((ErrorCallbackAsync) a(obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 coroutine_suspended = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        String message = this.$e.getMessage();
        if (message == null) {
            message = "未知错误";
        }
        String escapeJs = ApiProxyBridge.escapeJs(this.this$0, message);
        String script = y3.b_2.q0("\n                        (function() {\n                            try {\n                                var callback = " + this.$onErrorCallback + ";\n                                if (typeof callback === 'function') {\n                                    callback(\"" + escapeJs + "\", null, true);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge 流错误回调执行失败:', e);\n                            }\n                        })();\n                    ");
        this.this$0.webView.evaluateJavascript(script, null);
        return w4.k_2.a;
    }
}
