package app.bridge;

import coroutine.context.Continuation;
import coroutine.core.CoroutineScope;
import coroutine.function.SuspendFunction2;
import coroutine.intrinsics.SuspendState;
import coroutine.internal.SuspendLambda;
import common.CommonUtils;
import http.call.HttpCall;
import http.client.HttpBody;
import http.client.HttpResponse;
import json.JsonObject;
import security.Unit;

/**
 * Runs one HTTP request synchronously and returns the parsed JSON body. Exceptions are not caught
 * here and reach the caller.
 */
public final class RtcRequestTask extends SuspendLambda implements SuspendFunction2 {
    public final RtcManager client;
    public final androidx.appcompat.widget.w_2 request;
    public final String requestId;

    public RtcRequestTask(RtcManager rtcManager, androidx.appcompat.widget.w_2 request, String str, Continuation continuation) {
        super(2, continuation);
        this.client = rtcManager;
        this.request = request;
        this.requestId = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RtcRequestTask(this.client, this.request, this.requestId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RtcRequestTask)create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        HttpResponse response = new HttpCall(this.client.httpClient, this.request, false).execute();
        HttpBody responseBody = response.body;
        // A missing body or null text becomes "{}", so the result is an empty object rather than
        // null.
        String responseBodyStr = responseBody != null ? responseBody.text() : null;
        if (responseBodyStr == null) {
            responseBodyStr = "{}";
        }
        // The status code is only logged, so non-success responses are still parsed and returned.
        FileLogger.INSTANCE.debug("RTCManager", this.requestId + " 响应: HTTP " + response.code + ", body=" + responseBodyStr);
        // Closed only after the body text has been read.
        response.close();
        return new JsonObject(responseBodyStr);
    }
}
