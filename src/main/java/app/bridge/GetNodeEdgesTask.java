package app.bridge;

import java.util.List;

import coroutine.context.Continuation;
import coroutine.core.CoroutineScope;
import coroutine.function.SuspendFunction2;
import coroutine.intrinsics.SuspendState;
import coroutine.internal.SuspendLambda;
import common.CommonUtils;
import json.JsonArray;
import json.JsonObject;
import security.Unit;
import uniffi.memory_uniffi.EdgeWithNodes;
import uniffi.memory_uniffi.MemorySystem;

/**
 * Loads the edges the memory system returns for one node and reports them to a JavaScript callback
 * as a JSON array.
 */
public final class GetNodeEdgesTask extends SuspendLambda implements SuspendFunction2 {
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
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        try {
            // Must run before system is read below, so the field is set.
            AndroidMemoryManager.ensureSystemInitialized(this.memory);
            MemorySystem ms = this.memory.system;
            List<EdgeWithNodes> edges = ms.getNodeEdges(this.nodeId);
            // An empty edge list still yields success with an empty data array.
            JsonArray dataArray = new JsonArray();
            // Each edge becomes one object holding both endpoint ids and their labels, so the
            // labels arrive alongside the ids.
            for (EdgeWithNodes edge : edges) {
                JsonObject obj2 = new JsonObject();
                obj2.put(edge.getId(), "id");
                obj2.put(edge.getSourceId(), "sourceId");
                obj2.put(edge.getTargetId(), "targetId");
                obj2.put(edge.getSourceLabel(), "sourceLabel");
                obj2.put(edge.getTargetLabel(), "targetLabel");
                obj2.put(edge.getRelation(), "relation");
                // The weight is widened to double before it is stored.
                obj2.put((double) edge.getWeight(), "weight");
                obj2.put(edge.getCreatedAt(), "createdAt");
                dataArray.add(obj2);
            }
            JsonObject obj3 = new JsonObject();
            obj3.putBoolean("success", true);
            // Payload shape: {"success":true,"data":[{"id":...,"sourceId":...,"weight":...},
            // ...]}.
            obj3.put(dataArray, "data");
            String result = obj3.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "getNodeEdgesAsync 失败", e);
            JsonObject obj4 = new JsonObject();
            obj4.putBoolean("success", false);
            obj4.put(e.getMessage(), "error");
            String result2 = obj4.toString();
            // Failures are logged, and any callback gets success false plus the exception message.
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result2, false);
            }
        }
        return Unit.INSTANCE;
    }
}
