/*
 * Coroutine body that runs a prepared StartVoiceChat HTTP request synchronously on RtcManager's
 * OkHttp client and logs at most the first 500 characters of the reply. The JSON body becomes a
 * Result object, null, or a thrown exception. Any failure, checked or not, leaves through
 * sneakyThrow unwrapped, so the awaiting caller sees the original exception.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.json.JSONObject;

/**
 * 发送 StartVoiceChat 请求，返回响应中的 Result 对象（若有）。
 */
public final class StartVoiceChatJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final RtcManager rtcManager;
    public final Request request;

    public StartVoiceChatJob(RtcManager rtcManager, Request httpRequest, Continuation continuation) {
        super(2, continuation);
        this.rtcManager = rtcManager;
        this.request = httpRequest;
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new StartVoiceChatJob(this.rtcManager, this.request, continuation);
    }

    @Override // Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((StartVoiceChatJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object value) {
        try {
            // execute blocks the calling thread. The HTTP status is not checked, so an error
            // status with a JSON body goes through the same checks below.
            ResponseBody body = this.rtcManager.httpClient.newCall(this.request).execute().body();
            String responseBody = body != null ? body.string() : null;
            if (responseBody == null) {
                throw new Exception("StartVoiceChat 响应为空");
            }
            FileLogger.INSTANCE.debug("RTCManager", "StartVoiceChat 响应: ".concat(kotlin.text.StringsKt.take(responseBody, 500)));
            JSONObject responseJson = new JSONObject(responseBody);
            // Errors are looked for in two shapes: ResponseMetadata.Error, whose Message defaults
            // to a fixed text when absent, and a top-level error string.
            JSONObject responseMetadata = responseJson.optJSONObject("ResponseMetadata");
            JSONObject errorObj = responseMetadata != null ? responseMetadata.optJSONObject("Error") : null;
            if (errorObj != null) {
                throw new Exception("API错误: " + errorObj.optString("Message", "未知错误"));
            }
            if (responseJson.has("error")) {
                throw new Exception(responseJson.getString("error"));
            }
            // A Result object is returned. A string Result throws unless it equals it with
            // "ok", in which case null is returned. A missing or other-typed Result also returns
            // null.
            Object resultObj = responseJson.opt("Result");
            JSONObject result = null;
            if (resultObj instanceof JSONObject) {
                result = (JSONObject) resultObj;
            } else if ((resultObj instanceof String) && !kotlin.jvm.internal.Intrinsics.areEqual(resultObj, "ok")) {
                throw new Exception("响应异常: " + resultObj);
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows the original Throwable rather than wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // 在不声明 throws 的情况下重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, which lets a checked exception pass
        // without a throws clause. The declared RuntimeException return is never produced.
        throw (T) thrown;
    }
}
