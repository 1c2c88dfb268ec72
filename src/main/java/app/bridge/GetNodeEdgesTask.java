/*
 * Coroutine body that fetches the edges the memory system reports for one node and returns them to
 * the page as JSON. respond makes sure the shared system exists, asks it for the node's edges, and
 * maps each EdgeWithNodes into an object with its ids, both endpoint labels, relation, weight and
 * creation time, collected under data. The result {success:true,data:[...]} or
 * {success:false,error} goes to evaluateCallback only when a callbackId was given.
 */
package app.bridge;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uniffi.memory_uniffi.EdgeWithNodes;
import uniffi.memory_uniffi.MemorySystem;

public final class GetNodeEdgesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager memory;
    public final String nodeId;
    public final String callbackId;

    public GetNodeEdgesTask(AndroidMemoryManager manager, String nodeId, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.memory = manager;
        this.nodeId = nodeId;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GetNodeEdgesTask(this.memory, this.nodeId, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetNodeEdgesTask)create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // Reached only when building the error response itself fails; the JSONException is
            // wrapped because invokeSuspend cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed resume result before the memory system is touched.
        ResultKt.throwOnFailure(result);
        try {
            AndroidMemoryManager.initSystemIfNeeded(this.memory);
            MemorySystem ms = this.memory.system;
            // An empty list yields data:[] with success true; the array keeps whatever order
            // getNodeEdges returns.
            List<EdgeWithNodes> edges = ms.getNodeEdges(this.nodeId);
            JSONArray dataArray = new JSONArray();
            for (EdgeWithNodes edge : edges) {
                JSONObject edgeObject = new JSONObject();
                edgeObject.put("id", edge.getId());
                edgeObject.put("sourceId", edge.getSourceId());
                edgeObject.put("targetId", edge.getTargetId());
                edgeObject.put("sourceLabel", edge.getSourceLabel());
                edgeObject.put("targetLabel", edge.getTargetLabel());
                edgeObject.put("relation", edge.getRelation());
                // The cast selects the put(String, double) overload, so weight is written as a
                // JSON number.
                edgeObject.put("weight", (double) edge.getWeight());
                edgeObject.put("createdAt", edge.getCreatedAt());
                dataArray.put(edgeObject);
            }
            JSONObject resultObject = new JSONObject();
            resultObject.put("success", true);
            resultObject.put("data", dataArray);
            String resultJson = resultObject.toString();
            // Empty callbackId means the query still runs but its result is discarded.
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, resultJson, true);
            }
        } catch (Exception e) {
            // A failure in initialisation, the query or any getter lands here; the partly built
            // dataArray is discarded, so the page never receives a partial list.
            FileLogger.INSTANCE.error("AndroidMemoryManager", "getNodeEdgesAsync 失败", e);
            JSONObject errorObject = new JSONObject();
            errorObject.put("success", false);
            errorObject.put("error", e.getMessage());
            String errorJson = errorObject.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
