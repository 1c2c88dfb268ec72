/*
 * Runs as a coroutine body that executes a prepared HTTP request on the service's OkHttp client
 * and parses the JSON reply. The result is a Pair of the token and the app id. create copies the
 * service and request into a fresh instance and keeps the scope argument, and invoke runs
 * invokeSuspend directly. A 403 status becomes a BridgeException carrying the server's error text.
 * Other non-2xx statuses, a body without success and token, and an empty body become plain
 * exceptions. sneakyThrow lets each of these failures reach the caller unwrapped.
 */
package app.bridge;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;

/**
 * Requests an RTC token and returns it together with the app id.
 */
public final class TokenFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

        /**
         * Holds the value passed to create, which invoke supplies as the coroutine scope.
         */
        public Object scope;

        public final RtcManager service;

        public final Request $request;

        public TokenFetcher(RtcManager service, Request request, Continuation completion) {
            super(2, completion);
            this.service = service;
            $request = request;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            TokenFetcher fetcher = new TokenFetcher(service, $request, completion);
            fetcher.scope = value;
            return fetcher;
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            return ((TokenFetcher) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            try {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                CoroutineScope coroutineScope = (CoroutineScope) scope;
                OkHttpClient client = service.httpClient;
                Request request = $request;
                // execute is OkHttp's synchronous call, so it blocks the thread running this
                // coroutine until the response or an I/O error arrives.
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the entire body into memory as text.
                    String bodyText = body.string();
                    if (bodyText != null) {
                        int code = response.code();
                        if (code == 403) {
                            Object errorField;
                            try {
                                // Captures a parse failure as a Result.Failure value instead of
                                // letting it escape. A non-JSON 403 body then falls through to the
                                // default message.
                                errorField = new JSONObject(bodyText).optString("error", "");
                            } catch (Throwable e) {
                                errorField = ResultKt.createFailure(e);
                            }
                            String error = (String) (!(errorField instanceof Result.Failure) ? errorField : "");
                            // An empty or missing error field yields the built-in message.
                            // Otherwise the server's text is used verbatim.
                            String message = error.length() == 0 ? "未激活 RTC 服务" : error;
                            throw new BridgeException(message);
                        }

                        if (!(200 <= code && code < 300)) {
                            // The raw body is included in the message. For a 500 reply the message
                            // names that code followed by the body text.
                            throw new Exception("Token 请求失败: HTTP " + code + " - " + bodyText);
                        }

                        JSONObject json = new JSONObject(bodyText);
                        // Both conditions are required: a missing or false success field, or no
                        // token key, rejects the response even when the status is 2xx.
                        if (!json.optBoolean("success") || !json.has("token")) {
                            throw new Exception("Token 响应异常: " + json.optString("error", "未知错误"));
                        }

                        String token = json.getString("token");
                        // A reply without appId yields an empty string rather than an error.
                        String appId = json.optString("appId", "");
                        FileLogger.INSTANCE.debug("RTCManager", "Token 获取成功, 长度: " + token.length());
                        // The token is the Pair's first element and the app id its second.
                        return new Pair(token, appId);
                    }
                }

                // Reached only when the response has no body or its text is null.
                throw new Exception("Token 响应为空");
            } catch (Throwable thrown) {
                // Every throwable, including the checked IOException from execute, is rethrown as
                // is instead of being wrapped.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast to T makes the compiler treat the throw as unchecked, so the
            // original object propagates with its own type. The declared return value is never
            // produced.
            throw (T) thrown;
        }
    }
