/*
 * Coroutine body that reports an exception to a JavaScript callback in the ApiProxyBridge's
 * WebView. The message, or a fixed fallback text when it is null, passes through the bridge's
 * escapeJs. It is then spliced into a script that resolves callbackName and calls
 * callback(message, null), but only when that name is a function. Errors thrown by the callback
 * are caught in the page and logged to the console.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ErrorCallbackJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiProxyBridge bridge;
    public final Exception error;
    public final String callbackName;

    public ErrorCallbackJob(ApiProxyBridge bridge, Exception error, String callbackName, Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.error = error;
        this.callbackName = callbackName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ErrorCallbackJob(this.bridge, this.error, this.callbackName, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Creates a copy bound to the continuation and runs it straight through, because
        // invokeSuspend has no suspension point.
        ErrorCallbackJob job = (ErrorCallbackJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ApiProxyBridge bridge = this.bridge;
        Exception error = this.error;
        String callbackName = this.callbackName;
        String message = error.getMessage();
        // The escaped value is inserted with no surrounding quotes. escapeJs's output must
        // therefore already be a complete JavaScript expression, such as a quoted string literal.
        String escapedMessage = bridge.escapeJs(message != null ? message : "\u672a\u77e5\u9519\u8bef");
        // callbackName is pasted in as raw script text, so it must be an expression the page can
        // resolve, such as a global function name. The null ValueCallback means no result comes
        // back to Java.
        bridge.webView.evaluateJavascript(StringsKt.trimIndent("\n                        (function() {\n                            try {\n                                var callback = "
                + callbackName
                + ";\n                                if (typeof callback === 'function') {\n                                    callback("
                + escapedMessage
                + ", null);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge \u9519\u8bef\u56de\u8c03\u6267\u884c\u5931\u8d25:', e);\n                            }\n                        })();\n                    "), null);
        return Unit.INSTANCE;
    }
}
