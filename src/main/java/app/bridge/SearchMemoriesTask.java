/*
 * A coroutine body that answers a page search over the current slot's memory. respond parses the
 * options, makes sure the memory system exists and runs one query. It then copies the raw hits,
 * count, formatted context and embedding token usage into a nested JSON reply for the page
 * callback. A failure at any step, including malformed options JSON, becomes a success:false reply
 * carrying the exception message.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uniffi.memory_uniffi.EmbeddingTokenUsage;
import uniffi.memory_uniffi.MemorySystem;
import uniffi.memory_uniffi.QueryParams;
import uniffi.memory_uniffi.QueryResult;
import uniffi.memory_uniffi.RetrievedMemory;

/**
 * Searches the memory with MemorySystem.query. Options JSON: topK (count, engine default when
 * absent) and includeRaw (default true, the hits themselves). Replies
 * {"success":true,"data":{"formattedContext","count","memories":[...],"embeddingTokenUsage"}}.
 */
public final class SearchMemoriesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final String optionsJson;
    public final String query;
    public final String callbackId;

    public SearchMemoriesTask(AndroidMemoryManager manager, String optionsJson, String query, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.optionsJson = optionsJson;
        this.query = query;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SearchMemoriesTask(manager, optionsJson, query, callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SearchMemoriesTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // A JSONException can only come from building the failure reply, and invokeSuspend
            // cannot declare it, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        ResultKt.throwOnFailure(result);
        try {
            // A null or empty options string is treated as no options: topK stays null and
            // includeRaw stays true. For example, {"topK":5} passes 5 and keeps raw hits.
            JSONObject options = optionsJson == null || optionsJson.isEmpty() ? new JSONObject() : new JSONObject(optionsJson);
            // If topK is present but not numeric, getInt throws and the page gets the failure
            // reply.
            Integer topK = options.has("topK") ? options.getInt("topK") : null;
            boolean includeRaw = options.optBoolean("includeRaw", true);
            AndroidMemoryManager.initSystemIfNeeded(manager);
            MemorySystem system = manager.system;
            // A null query is sent as the empty string. The second QueryParams argument is always
            // null here.
            QueryResult found = system.query(new QueryParams(query != null ? query : "", null, topK, includeRaw));
            JSONArray memories = new JSONArray();
            // If the result carries no raw hits, memories is sent as an empty array while count
            // still comes from the result.
            if (found.getRaw() != null) {
                for (RetrievedMemory memory : found.getRaw()) {
                    JSONObject item = new JSONObject();
                    item.put("content", memory.getContent());
                    item.put("memoryType", memory.getMemoryType());
                    // Relevance and similarity are put into the JSON as doubles.
                    item.put("relevance", (double) memory.getRelevance());
                    item.put("similarity", (double) memory.getSimilarity());
                    item.put("eventTime", memory.getEventTime());
                    item.put("timeAgo", memory.getTimeAgo());
                    memories.put(item);
                }
            }
            EmbeddingTokenUsage usage = found.getRetrievalTokenUsage().getEmbeddingUsage();
            JSONObject tokens = new JSONObject();
            tokens.put("promptTokens", usage.getPromptTokens());
            tokens.put("totalTokens", usage.getTotalTokens());
            JSONObject data = new JSONObject();
            data.put("formattedContext", found.getFormattedContext());
            data.put("count", found.getCount());
            data.put("memories", memories);
            data.put("embeddingTokenUsage", tokens);
            JSONObject json = new JSONObject();
            json.put("success", true);
            json.put("data", data);
            // Without a callbackId the built reply is dropped, so the search result goes nowhere.
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json.toString(), true);
            }
        } catch (Exception e) {
            // This catch also covers the JSON parse of the options and initSystemIfNeeded, so
            // setup errors reach the page the same way as query errors.
            FileLogger.INSTANCE.error("AndroidMemoryManager", "searchMemoriesAsync 失败", e);
            JSONObject json = new JSONObject();
            json.put("success", false);
            json.put("error", e.getMessage());
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json.toString(), false);
            }
        }
        return Unit.INSTANCE;
    }
}
