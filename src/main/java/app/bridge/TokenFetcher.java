package app.bridge;

import androidx.appcompat.widget.w_2;

import common.CommonUtils;
import coroutine.context.Continuation;
import coroutine.impl.SuspendLambdaBase;
import coroutine.intrinsics.SuspendState;
import coroutine.scope.Scope;
import functions.TwoArgFunction;
import http.HttpClient;
import http.HttpResponse;
import http.HttpResponseBody;
import http.internal.HttpCall;
import json.JsonObject;
import security.Pair;
import security.ResultFailure;
import security.Unit;

/**
 * Requests an RTC token and returns it together with the app id.
 */
public final class TokenFetcher extends SuspendLambdaBase implements TwoArgFunction {

        public Object scope;

        public final RtcManager service;

        public final w_2 $request;

        public TokenFetcher(RtcManager service, w_2 request, Continuation completion) {
            super(2, completion);
            this.service = service;
            $request = request;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            TokenFetcher fetcher = new TokenFetcher(service, $request, completion);
            // The scope passed to create is kept, so invokeSuspend can read it.
            fetcher.scope = value;
            return fetcher;
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            return ((TokenFetcher) create((Scope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            try {
                SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
                CommonUtils.throwOnFailure(result);
                Scope coroutineScope = (Scope) scope;
                HttpClient client = service.httpClient;
                w_2 request = $request;
                // The request runs synchronously inside invokeSuspend. Nothing here suspends, so
                // the thread running this block waits for the response.
                HttpResponse response = new HttpCall(client, request, false).execute();
                HttpResponseBody body = response.body;
                if (body != null) {
                    String bodyText = body.readString();
                    if (bodyText != null) {
                        int code = response.code;
                        // 403 is checked before the general status test so the server's "error"
                        // text reaches the caller as a BridgeException. A non-JSON body or an
                        // empty error field falls back to the default message.
                        if (code == 403) {
                            Object errorField;
                            try {
                                errorField = new JsonObject(bodyText).optString("error", "");
                            } catch (Throwable e) {
                                errorField = CommonUtils.createFailure(e);
                            }
                            String error = (String) (!(errorField instanceof ResultFailure) ? errorField : "");
                            String message = error.length() == 0 ? "未激活 RTC 服务" : error;
                            throw new BridgeException(message);
                        }

                        // Any other non-2xx status fails with both the code and the body text in
                        // the message, as in "HTTP 500 - ...".
                        if (!(200 <= code && code < 300)) {
                            throw new Exception("Token 请求失败: HTTP " + code + " - " + bodyText);
                        }

                        JsonObject json = new JsonObject(bodyText);
                        // A 2xx response still fails unless success is true and a token is
                        // present. appId may be absent and then defaults to an empty string.
                        if (!json.optBoolean("success") || !json.has("token")) {
                            throw new Exception("Token 响应异常: " + json.optString("error", "未知错误"));
                        }

                        String token = json.getString("token");
                        String appId = json.optString("appId", "");
                        // Only the token length is logged, never its value.
                        FileLogger.INSTANCE.debug("RTCManager", "Token 获取成功, 长度: " + token.length());
                        // Token comes first, app id second.
                        return new Pair(token, appId);
                    }
                }

                // A missing body or missing body text ends here.
                throw new Exception("Token 响应为空");
            } catch (Throwable thrown) {
                // Every throwable, checked ones included, leaves unchanged. The throw keyword only
                // satisfies the compiler, since sneakyThrow never returns.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked and erased, so it never fails. T is inferred as
            // RuntimeException at the call site, which is why no throws clause is needed.
            throw (T) thrown;
        }
    }
