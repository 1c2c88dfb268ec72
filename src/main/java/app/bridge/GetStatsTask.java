package app.bridge;

import uniffi.memory_uniffi.MemoryStats;
import uniffi.memory_uniffi.MemorySystem;

import coroutine.context.Continuation;
import coroutine.core.CoroutineScope;
import coroutine.function.SuspendFunction2;
import coroutine.intrinsics.SuspendState;
import coroutine.internal.SuspendLambda;
import common.CommonUtils;
import json.JsonObject;
import security.Unit;

/**
 * Reads memory statistics and reports them to a JavaScript callback.
 */
public final class GetStatsTask extends SuspendLambda implements SuspendFunction2 {
    public final AndroidMemoryManager memory;
    public final String callbackId;

    public GetStatsTask(AndroidMemoryManager andoidMemoryManager, String str, Continuation continuation) {
        super(2, continuation);
        this.memory = andoidMemoryManager;
        this.callbackId = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetStatsTask(this.memory, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetStatsTask)create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        try {
            // Must run before system is read below, so the field is set.
            AndroidMemoryManager.ensureSystemInitialized(this.memory);
            MemorySystem ms = this.memory.system;
            MemoryStats stats = ms.getStats();
            JsonObject obj2 = new JsonObject();
            obj2.putBoolean("success", true);
            JsonObject data = new JsonObject();
            // The counts go under a nested data object, for example
            // {"success":true,"data":{"totalNodes":12,"edgeCount":30,...}}.
            data.put(stats.getTotalNodes_pVg5ArA(), "totalNodes");
            data.put(stats.getEntityCount_pVg5ArA(), "entityCount");
            data.put(stats.getEventCount_pVg5ArA(), "eventCount");
            data.put(stats.getConceptCount_pVg5ArA(), "conceptCount");
            data.put(stats.getEdgeCount_pVg5ArA(), "edgeCount");
            data.put(stats.getDbSizeBytes_s_VKNKU(), "dbSizeBytes");
            obj2.put(data, "data");
            String result = obj2.toString();
            // With an empty callback id, the stats are computed but delivered nowhere.
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result, true);
            }
        } catch (Exception e) {
            // Failures are logged and answered with success false plus the exception message.
            FileLogger.INSTANCE.error("AndroidMemoryManager", "getStatsAsync 失败", e);
            JsonObject obj3 = new JsonObject();
            obj3.putBoolean("success", false);
            obj3.put(e.getMessage(), "error");
            String result2 = obj3.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result2, false);
            }
        }
        return Unit.INSTANCE;
    }
}
