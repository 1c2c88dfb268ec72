/*
 * Reports a failed request to page JavaScript by running a small script on the bridge's WebView.
 * The script looks up a global function by name and calls it error-first, as `callback(message,
 * null)`. `create` and `invoke` copy the captured bridge, exception and callback name into a fresh
 * coroutine body, which builds and evaluates the script once.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class GetErrorCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackName;
    public final Exception error;

    public final ApiProxyBridge bridge;

    public GetErrorCallback(ApiProxyBridge bridge, Exception error, String callbackName, Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.error = error;
        this.callbackName = callbackName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GetErrorCallback(bridge, error, callbackName, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetErrorCallback) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspendState = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A null exception message is replaced with a fixed fallback text so the callback always
        // receives a string.
        String errorMsg = this.error.getMessage();
        if (errorMsg == null) {
            errorMsg = "未知错误";
        }
        // The escaped text is spliced straight into the script as the first argument, so it must
        // already be a valid JavaScript expression.
        String escaped = this.bridge.escapeJs(errorMsg);
        // `callbackName` is inserted as raw code, so it must name a global or otherwise reachable
        // function, for example "window.onDone". If it is not a function nothing happens, and a
        // thrown error is only logged to the console. `trimIndent` removes the shared indentation
        // and the blank first and last lines.
        String script = StringsKt.trimIndent("\n                        (function() {\n                            try {\n                                var callback = " + this.callbackName + ";\n                                if (typeof callback === 'function') {\n                                    callback(" + escaped + ", null);\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge GET错误回调执行失败:', e);\n                            }\n                        })();\n                    ");
        // The script's result is ignored. WebView methods must run on the WebView's thread, so
        // this coroutine has to be started on a main-thread dispatcher.
        this.bridge.webView.evaluateJavascript(script, null);
        return Unit.INSTANCE;
    }
}
