/*
 * Signals the end of a stream to page JavaScript. When the coroutine runs, it evaluates a script
 * in the bridge's WebView that looks up a callback by dotted name on window and calls it with
 * (null, "[DONE]", true). The script's result is discarded, and any JavaScript error is only
 * written to the browser console, so the Java side gets no confirmation.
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

public final class EndStreamCallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackName;
    public final ApiProxyBridge bridge;

    public EndStreamCallbackCoroutine(String callbackName, ApiProxyBridge bridge, Continuation continuation) {
        super(2, continuation);
        this.callbackName = callbackName;
        this.bridge = bridge;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new EndStreamCallbackCoroutine(this.callbackName, this.bridge, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspendState = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // The escaped name is spliced in as the expression that .split is called on, so escapeJs
        // has to yield a JavaScript string for the lookup to run.
        String escapedName = this.bridge.escapeJs(this.callbackName);
        // The reduce walks one property per segment starting from window, so "app.stream.onChunk"
        // resolves to window.app.stream.onChunk. A missing segment yields undefined, which the
        // typeof check skips instead of throwing.
        this.bridge.webView.evaluateJavascript(StringsKt.trimIndent("\n                                            (function() {\n                                                try {\n                                                    var callback = " + escapedName + ".split('.').reduce(function(o, k) { return o == null ? undefined : o[k]; }, window);\n                                                    if (typeof callback === 'function') {\n                                                        callback(null, \"[DONE]\", true);\n                                                    }\n                                                } catch(e) {\n                                                    console.error('ApiProxyBridge 流结束回调错误:', e);\n                                                }\n                                            })();\n                                        "), null);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        EndStreamCallbackCoroutine endStreamCallbackCoroutine = (EndStreamCallbackCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        endStreamCallbackCoroutine.invokeSuspend(unit);
        return unit;
    }
}
