/*
 * Saves one piece of user text into the memory system and reports the outcome to a JavaScript
 * callback as a JSON string. It runs as a coroutine body: `create` copies the captured manager,
 * content and callback name, and `invoke` starts `invokeSuspend`, which delegates to `respond`.
 * `respond` makes sure the manager's `system` is ready, saves a single "user" message stamped in
 * seconds, and sends either a success object with save counts and token usage or a failure object.
 * Callbacks are only evaluated when the callback name is non-empty.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import uniffi.memory_uniffi.MemorySystem;
import uniffi.memory_uniffi.Message;
import uniffi.memory_uniffi.SaveResult;

public final class AddMemoryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackName;
    public final String content;

    public final AndroidMemoryManager manager;

    public AddMemoryJob(AndroidMemoryManager manager, String content, String callbackName, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.content = content;
        this.callbackName = callbackName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AddMemoryJob(manager, content, callbackName, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AddMemoryJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        Object suspendState = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the value this coroutine resumed with is a failure, before any work is done.
        ResultKt.throwOnFailure(result);
        try {
            // Must run before `manager.system` is read below; if `system` is still null
            // afterwards, `checkNotNull` throws a `NullPointerException`, which the catch turns
            // into an error callback.
            AndroidMemoryManager.initSystemIfNeeded(manager);
            // Seconds, not milliseconds: for example 12345678 ms becomes 12345, and the same value
            // is used both as the message time and in the returned id "rust_12345".
            long currentTimestamp = System.currentTimeMillis() / 1000;
            List<Message> messages = CollectionsKt.listOf(new Message("user", content, new Long(currentTimestamp)));
            AndroidMemoryManager androidMemoryManager = manager;
            MemorySystem memorySystem = androidMemoryManager.system;
            Intrinsics.checkNotNull(memorySystem);
            // The only call that reaches the memory system; the JSON below is built entirely from
            // its `SaveResult`.
            SaveResult saveResult = memorySystem.save(messages);
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("id", "rust_" + currentTimestamp);
            jsonResult.put("success", true);
            jsonResult.put("nodesSaved", saveResult.getNodesSaved());
            jsonResult.put("edgesSaved", saveResult.getEdgesSaved());
            jsonResult.put("nodesEmbedded", saveResult.getNodesEmbedded());
            String embeddingError = saveResult.getEmbeddingError();
            // The "embeddingError" key is only present when the save reported one, so callers must
            // treat a missing key as no error.
            if (embeddingError != null) {
                jsonResult.put("embeddingError", embeddingError);
            }
            JSONObject tokenUsage = new JSONObject();
            tokenUsage.put("promptTokens", saveResult.getEmbeddingTokenUsage().getPromptTokens());
            tokenUsage.put("totalTokens", saveResult.getEmbeddingTokenUsage().getTotalTokens());
            jsonResult.put("embeddingTokenUsage", tokenUsage);
            String jsonString = jsonResult.toString();
            Intrinsics.checkNotNullExpressionValue(jsonString, "JSONObject().apply {\n   …             }.toString()");
            String callback = callbackName;
            // An empty callback name means the caller wants no notification, so the result is
            // built but discarded.
            if (callback.length() > 0) {
                // The third argument is true here and false on the error path below.
                manager.evaluateCallback(callback, jsonString, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "addMemoryAsync 失败", e);
            JSONObject errorResult = new JSONObject();
            errorResult.put("success", false);
            errorResult.put("error", e.getMessage());
            String errorJson = errorResult.toString();
            Intrinsics.checkNotNullExpressionValue(errorJson, "JSONObject().apply { put…, e.message) }.toString()");
            String errorCallback = callbackName;
            if (errorCallback.length() > 0) {
                manager.evaluateCallback(errorCallback, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
