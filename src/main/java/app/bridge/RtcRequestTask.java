/*
 * Coroutine body that executes one prepared OkHttp request with the manager's shared client and
 * returns the response body parsed as a JSONObject. execute blocks the running thread, so the task
 * belongs on a dispatcher suited to blocking I/O. The requestId is used only to label the debug
 * log line.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;

public final class RtcRequestTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RtcManager manager;
    public final Request request;
    public final String requestId;

    public RtcRequestTask(RtcManager manager, Request request, String requestId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.request = request;
        this.requestId = requestId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RtcRequestTask(this.manager, this.request, this.requestId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RtcRequestTask)create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Response response = this.manager.httpClient.newCall(this.request).execute();
        ResponseBody responseBody = response.body();
        String responseBodyStr = responseBody != null ? responseBody.string() : null;
        if (responseBodyStr == null) {
            // A missing body becomes {}, so the caller gets an empty JSONObject rather than a
            // parse error; string() consumes the body, so it is read only once here.
            responseBodyStr = "{}";
        }
        FileLogger.INSTANCE.debug("RTCManager", this.requestId + " 响应: HTTP " + response.code() + ", body=" + responseBodyStr);
        response.close();
        // The HTTP status is not checked, so a 500 with a JSON body still returns normally, while
        // a non-JSON body makes this constructor throw JSONException.
        return new JSONObject(responseBodyStr);
        } catch (Exception e) {
            // Checked exceptions such as IOException from execute reach the caller unchanged
            // instead of being wrapped.
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
