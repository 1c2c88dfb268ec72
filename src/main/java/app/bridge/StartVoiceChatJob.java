package app.bridge;

/**
 * 发送 StartVoiceChat 请求，返回响应中的 Result 对象（若有）。
 */
public final class StartVoiceChatJob extends d5.g_2 implements k5.p {

    public final RtcManager rtcManager;
    public final androidx.appcompat.widget.w_2 request;

    public StartVoiceChatJob(RtcManager rtcManager, androidx.appcompat.widget.w_2 httpRequest, b5.e_2 continuation) {
        super(2, continuation);
        this.rtcManager = rtcManager;
        this.request = httpRequest;
    }

    @Override // d5.g_2
    public final b5.e_2 a(Object value, b5.e_2 continuation) {
        // Each call builds a new job bound to the given continuation, holding the same manager and
        // request.
        return new StartVoiceChatJob(this.rtcManager, this.request, continuation);
    }

    @Override // k5.p
    public final Object e(Object scope, Object continuation) {
        // This is the entry point: it builds a fresh job for this continuation and runs its body
        // directly.
        return ((StartVoiceChatJob) a((s5.s_2) scope, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override // d5.g_2
    public final Object c(Object value) {
        try {
            // The request runs on the calling thread, which waits for the response.
            a6.i0_2 body = new e6.j_2(this.rtcManager.httpClient, this.request, false).f().m;
            String responseBody = body != null ? body.a() : null;
            // A missing body counts as a failure, not as an empty result.
            if (responseBody == null) {
                throw new Exception("StartVoiceChat 响应为空");
            }
            FileLogger.INSTANCE.debug("RTCManager", "StartVoiceChat 响应: ".concat(r5.k_2.i1(500, responseBody)));
            q6.c_2 responseJson = new q6.c_2(responseBody);
            // Checked in order: ResponseMetadata.Error, then a top-level "error", then Result. The
            // first match throws.
            q6.c_2 responseMetadata = responseJson.o("ResponseMetadata");
            q6.c_2 errorObj = responseMetadata != null ? responseMetadata.o("Error") : null;
            if (errorObj != null) {
                throw new Exception("API错误: " + errorObj.t("Message", "未知错误"));
            }
            if (responseJson.g("error")) {
                throw new Exception(responseJson.f("error"));
            }
            // A Result object is returned. A string Result throws unless y3.b_2.q accepts it with
            // "ok", in which case null is returned. A missing or other-typed Result also returns
            // null.
            Object resultObj = responseJson.k("Result");
            q6.c_2 result = null;
            if (resultObj instanceof q6.c_2) {
                result = (q6.c_2) resultObj;
            } else if ((resultObj instanceof String) && !y3.b_2.q(resultObj, "ok")) {
                throw new Exception("响应异常: " + resultObj);
            }
            return result;
        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // 在不声明 throws 的情况下重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
