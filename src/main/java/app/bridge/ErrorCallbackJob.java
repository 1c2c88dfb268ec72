package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ErrorCallbackJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiProxyBridge this$0;
    public final Exception L$0;
    public final String L$1;

    public ErrorCallbackJob(ApiProxyBridge apiProxyBridge, Exception exc, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = apiProxyBridge;
        this.L$0 = exc;
        this.L$1 = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ErrorCallbackJob(this.this$0, this.L$0, this.L$1, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ErrorCallbackJob job = (ErrorCallbackJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiProxyBridge apiProxyBridge = this.this$0;
        Exception exc = this.L$0;
        String str = this.L$1;
        String message = exc.getMessage();
        String escapeJs = apiProxyBridge.escapeJs(message != null ? message : "\u672a\u77e5\u9519\u8bef");
        apiProxyBridge.webView.evaluateJavascript(StringsKt.trimIndent("\n                        (function() {\n                            try {\n                                var callback = "
                + str
                + ";\n                                if (typeof callback === 'function') {\n                                    callback("
                + escapeJs
                + ", null);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge \u9519\u8bef\u56de\u8c03\u6267\u884c\u5931\u8d25:', e);\n                            }\n                        })();\n                    "), null);
        return Unit.INSTANCE;
    }
}
