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

/**
 * Loads the edges the memory system returns for one node and reports them to a JavaScript callback
 * as a JSON array.
 */
public final class GetNodeEdgesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager memory;
    public final String nodeId;
    public final String callbackId;

    public GetNodeEdgesTask(AndroidMemoryManager andoidMemoryManager, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.memory = andoidMemoryManager;
        this.nodeId = str;
        this.callbackId = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetNodeEdgesTask(this.memory, this.nodeId, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetNodeEdgesTask)create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            return respond(obj);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object obj) throws JSONException {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        try {
            // Must run before system is read below, so the field is set.
            AndroidMemoryManager.initSystemIfNeeded(this.memory);
            MemorySystem ms = this.memory.system;
            List<EdgeWithNodes> edges = ms.getNodeEdges(this.nodeId);
            // An empty edge list still yields success with an empty data array.
            JSONArray dataArray = new JSONArray();
            // Each edge becomes one object holding both endpoint ids and their labels, so the
            // labels arrive alongside the ids.
            for (EdgeWithNodes edge : edges) {
                JSONObject obj2 = new JSONObject();
                obj2.put("id", edge.getId());
                obj2.put("sourceId", edge.getSourceId());
                obj2.put("targetId", edge.getTargetId());
                obj2.put("sourceLabel", edge.getSourceLabel());
                obj2.put("targetLabel", edge.getTargetLabel());
                obj2.put("relation", edge.getRelation());
                // The weight is widened to double before it is stored.
                obj2.put("weight", (double) edge.getWeight());
                obj2.put("createdAt", edge.getCreatedAt());
                dataArray.put(obj2);
            }
            JSONObject obj3 = new JSONObject();
            obj3.put("success", true);
            // Payload shape: {"success":true,"data":[{"id":...,"sourceId":...,"weight":...},
            // ...]}.
            obj3.put("data", dataArray);
            String result = obj3.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "getNodeEdgesAsync 失败", e);
            JSONObject obj4 = new JSONObject();
            obj4.put("success", false);
            obj4.put("error", e.getMessage());
            String result2 = obj4.toString();
            // Failures are logged, and any callback gets success false plus the exception message.
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result2, false);
            }
        }
        return Unit.INSTANCE;
    }
}
