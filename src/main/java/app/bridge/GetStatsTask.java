/*
 * Coroutine body that reads summary counts from the memory system and sends them to the page.
 * After initSystemIfNeeded, getStats supplies the node total, per-kind counts for entities, events
 * and concepts, the edge count and the database size. These are copied into a nested data object.
 * The page receives {success:true,data:{...}} or {success:false,error} through evaluateCallback,
 * or nothing when callbackId is empty.
 */
package app.bridge;

import uniffi.memory_uniffi.MemoryStats;
import uniffi.memory_uniffi.MemorySystem;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetStatsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager memory;
    public final String callbackId;

    public GetStatsTask(AndroidMemoryManager manager, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.memory = manager;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GetStatsTask(this.memory, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetStatsTask)create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Only a JSONException from building the error response escapes respond; it is wrapped as
        // IllegalStateException.
        try {
            return respond(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failed resume result before initialisation is attempted.
        ResultKt.throwOnFailure(result);
        try {
            AndroidMemoryManager.initSystemIfNeeded(this.memory);
            MemorySystem ms = this.memory.system;
            // Every value below is read from this single returned object, with no further calls to
            // the memory system.
            MemoryStats stats = ms.getStats();
            JSONObject resultObject = new JSONObject();
            resultObject.put("success", true);
            JSONObject data = new JSONObject();
            data.put("totalNodes", stats.getTotalNodes());
            data.put("entityCount", stats.getEntityCount());
            data.put("eventCount", stats.getEventCount());
            data.put("conceptCount", stats.getConceptCount());
            data.put("edgeCount", stats.getEdgeCount());
            // The size is passed through in bytes; any conversion to larger units is left to the
            // page.
            data.put("dbSizeBytes", stats.getDbSizeBytes());
            resultObject.put("data", data);
            String resultJson = resultObject.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, resultJson, true);
            }
        } catch (Exception e) {
            // Failures in initialisation, getStats or the getters all end here and become one
            // error response.
            FileLogger.INSTANCE.error("AndroidMemoryManager", "getStatsAsync 失败", e);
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
