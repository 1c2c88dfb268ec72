/*
 * Delivers a streaming error to the page by running a small script in the bridge's WebView. The
 * script evaluates onErrorCallback as a JavaScript expression and, if that yields a function,
 * calls it with the message, null and true. create and invoke rebuild the task from its captured
 * fields and run invokeSuspend.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * 独立协程类：流式错误回调
 */
public final class ErrorCallbackAsync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Exception error;
    public final String onErrorCallback;
    public final ApiProxyBridge bridge;

    public ErrorCallbackAsync(ApiProxyBridge bridge, Exception error, String onErrorCallback, Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.error = error;
        this.onErrorCallback = onErrorCallback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ErrorCallbackAsync(this.bridge, this.error, this.onErrorCallback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ErrorCallbackAsync) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String message = this.error.getMessage();
        // A null exception message is replaced by a fixed fallback text, so escapeJs never
        // receives null.
        if (message == null) {
            message = "未知错误";
        }
        String escapedMessage = this.bridge.escapeJs(message);
        // escapedMessage is spliced in with no quotes added, so the argument the callback sees is
        // exactly the literal escapeJs returns. Errors thrown by the callback are caught inside
        // the page's try/catch and sent to console.error.
        String script = StringsKt.trimIndent("\n                        (function() {\n                            try {\n                                var callback = " + this.onErrorCallback + ";\n                                if (typeof callback === 'function') {\n                                    callback(" + escapedMessage + ", null, true);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge 流错误回调执行失败:', e);\n                            }\n                        })();\n                    ");
        // No result callback is passed, so the value the script produces is ignored.
        this.bridge.webView.evaluateJavascript(script, null);
        return Unit.INSTANCE;
    }
}
