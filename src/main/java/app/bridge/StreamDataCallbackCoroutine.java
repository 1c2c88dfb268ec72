/*
 * Delivers one chunk of streamed data to page JavaScript. It evaluates a script in the bridge's
 * WebView that resolves a callback by dotted name from window and calls it with (null, data,
 * false), where false marks a chunk that is not the end. Both the data and the callback name pass
 * through the bridge's escapeJs before being spliced into the script.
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

public final class StreamDataCallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackName;
    public final String data;
    public final ApiProxyBridge bridge;

    public StreamDataCallbackCoroutine(ApiProxyBridge bridge, String data, String callbackName, Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.data = data;
        this.callbackName = callbackName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StreamDataCallbackCoroutine(this.bridge, this.data, this.callbackName, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspendState = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Both escaped values are inserted into the script as expressions, the data as a bare call
        // argument, so escapeJs has to turn each into a JavaScript string literal for the script
        // to parse.
        String escapedData = this.bridge.escapeJs(this.data);
        String escapedName = this.bridge.escapeJs(this.callbackName);
        // WebView.evaluateJavascript must be called on the WebView's own thread, so this coroutine
        // has to be started on that thread. A callback that throws is caught in the page and only
        // logged to the console.
        this.bridge.webView.evaluateJavascript(StringsKt.trimIndent("\n                                        (function() {\n                                            try {\n                                                var callback = " + escapedName + ".split('.').reduce(function(o, k) { return o == null ? undefined : o[k]; }, window);\n                                                if (typeof callback === 'function') {\n                                                    callback(null, " + escapedData + ", false);\n                                                }\n                                            } catch(e) {\n                                                console.error('ApiProxyBridge 流数据回调错误:', e);\n                                            }\n                                        })();\n                                    "), null);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        StreamDataCallbackCoroutine streamDataCallbackCoroutine = (StreamDataCallbackCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        streamDataCallbackCoroutine.invokeSuspend(unit);
        return unit;
    }
}
