/*
 * A coroutine body that stores one text in the current memory system and reports the result to the
 * page. create rebuilds the task for a new continuation, and invoke runs it at once. respond does
 * all the work in one pass with no suspension point: it initializes the system if needed, imports
 * the node and answers the callback. Any failure inside becomes a success:false reply.
 */
package app.bridge;

import java.util.Collections;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;
import uniffi.memory_uniffi.FullNode;
import uniffi.memory_uniffi.MemorySystem;

/**
 * Saves a fact as it is: one concept node of full importance, through MemorySystem.importNodes
 * (no extraction, unlike addMemoryAsync). Replies {"id","success","nodesSaved"}.
 */
public final class SaveFactTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final String content;
    public final String callbackId;

    public SaveFactTask(AndroidMemoryManager manager, String content, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.content = content;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SaveFactTask(manager, content, callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveFactTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // invokeSuspend cannot declare JSONException, so an error while building the failure
            // reply itself is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        ResultKt.throwOnFailure(result);
        try {
            AndroidMemoryManager.initSystemIfNeeded(manager);
            // Epoch seconds, used for the node id suffix and both time arguments of the node. Two
            // saves within the same second produce the same "fact_" id.
            long now = System.currentTimeMillis() / 1000;
            FullNode fact = new FullNode("fact_" + now, content, "concept", 1.0f, null, now, now, 0,
                    Collections.emptyList(), "{}");
            MemorySystem system = manager.system;
            // nodesSaved reports the count that importNodes returns; it is not fixed at one.
            int saved = system.importNodes(CollectionsKt.listOf(fact));
            JSONObject json = new JSONObject();
            // The reply id uses the same second with a "rust_" prefix, not the node's "fact_" id.
            json.put("id", "rust_" + now);
            json.put("success", true);
            json.put("nodesSaved", saved);
            // An empty callbackId means no page callback, so a success is silent and a failure is
            // only logged.
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json.toString(), true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "saveFactAsync 失败", e);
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
