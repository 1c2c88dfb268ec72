package app.bridge;

public final class ErrorCallbackJob extends d5.g_2 implements k5.p {
    public final ApiProxyBridge this$0;
    public final Exception L$0;
    public final String L$1;

    public ErrorCallbackJob(ApiProxyBridge apiProxyBridge, Exception exc, String str, b5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = apiProxyBridge;
        this.L$0 = exc;
        this.L$1 = str;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new ErrorCallbackJob(this.this$0, this.L$0, this.L$1, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        ErrorCallbackJob job = (ErrorCallbackJob) a((s5.s_2) obj, (b5.e_2) obj2);
        w4.k_2 unit = w4.k_2.a;
        job.c(unit);
        return unit;
    }

    @Override
    public final Object c(Object obj) {
        b3.a_2.J0(obj);
        ApiProxyBridge apiProxyBridge = this.this$0;
        Exception exc = this.L$0;
        String str = this.L$1;
        String message = exc.getMessage();
        String escapeJs = ApiProxyBridge.escapeJs(apiProxyBridge, message != null ? message : "\u672a\u77e5\u9519\u8bef");
        apiProxyBridge.webView.evaluateJavascript(y3.b_2.q0("\n                        (function() {\n                            try {\n                                var callback = "
                + str
                + ";\n                                if (typeof callback === 'function') {\n                                    callback(\""
                + escapeJs
                + "\", null);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge \u9519\u8bef\u56de\u8c03\u6267\u884c\u5931\u8d25:', e);\n                            }\n                        })();\n                    "), null);
        return w4.k_2.a;
    }
}
