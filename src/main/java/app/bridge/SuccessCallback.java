/*
 * Delivers a successful result to page JavaScript by running a script that calls a named global
 * function as `callback(null, value)`. `create` and `invoke` copy the captured bridge, raw value
 * and callback name into a fresh coroutine body, which escapes the value with the bridge and
 * evaluates the script once. Apart from its console message text, the script matches the one
 * `GetSuccessCallback` builds.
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

public final class SuccessCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackName;
    public final String rawValue;

    public final ApiProxyBridge bridge;

    public SuccessCallback(ApiProxyBridge bridge, String rawValue, String callbackName, Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.rawValue = rawValue;
        this.callbackName = callbackName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SuccessCallback(bridge, rawValue, callbackName, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SuccessCallback) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // `escapeJs` must return a ready-to-use JavaScript expression, because its result is
        // inserted into the script unquoted.
        String escaped = bridge.escapeJs(rawValue);
        // `callbackName` is used as raw code. When it is not a function, only a console error is
        // logged, and errors thrown by the callback are caught and logged the same way.
        String script = StringsKt.trimIndent("\n                        (function() {\n                            try {\n                                var callback = " + callbackName + ";\n                                if (typeof callback === 'function') {\n                                    callback(null, " + escaped + ");\n                                } else {\n                                    console.error('ApiProxyBridge: 回调函数不存在');\n                                }\n                            } catch(e) {\n                                console.error('ApiProxyBridge 回调执行错误:', e);\n                            }\n                        })();\n                    ");
        // The evaluation result is discarded. WebView calls need the WebView's thread, so this
        // coroutine has to be launched on a main-thread dispatcher.
        bridge.webView.evaluateJavascript(script, null);
        return Unit.INSTANCE;
    }
}
