/*
 * Coroutine body that wipes the memory manager's native MemorySystem and reports the outcome to
 * JavaScript as JSON. The system is initialized if needed and then cleared. On success the
 * callback gets {success:true, message}; on any failure it gets {success:false, error}. Either
 * result is delivered through evaluateCallback with a matching boolean. With an empty callbackId
 * the clear still runs, but nothing is reported back.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

import uniffi.memory_uniffi.MemorySystem;

public final class ClearAllMemoryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final String callbackId;

    public ClearAllMemoryJob(AndroidMemoryManager manager, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ClearAllMemoryJob(this.manager, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy bound to the given continuation and runs it at once. This works
        // because invokeSuspend never suspends and finishes in one call.
        ClearAllMemoryJob job = (ClearAllMemoryJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // A JSONException can only escape from building the error reply, which lies outside
            // the inner catch. It is rethrown unchecked because invokeSuspend cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        // Rethrows if the coroutine was resumed with a failure instead of a value.
        ResultKt.throwOnFailure(result);
        AndroidMemoryManager manager = this.manager;
        String callbackId = this.callbackId;
        try {
            AndroidMemoryManager.initSystemIfNeeded(manager);
            MemorySystem memorySystem = manager.system;
            // A system still missing after initialization becomes an exception here. The catch
            // below reports it like any other failure.
            Intrinsics.checkNotNull(memorySystem);
            memorySystem.clearAll();
            JSONObject resultObject = new JSONObject();
            resultObject.put("success", true);
            resultObject.put("message", "\u6240\u6709\u8bb0\u5fc6\u5df2\u6e05\u7a7a");
            String json = resultObject.toString();
            Intrinsics.checkNotNullExpressionValue(json, "JSONObject().apply {\n   \u2026             }.toString()");
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "clearAllAsync \u5931\u8d25", e);
            JSONObject errorObject = new JSONObject();
            errorObject.put("success", false);
            // getMessage() can be null, and JSONObject.put with a null value removes the key. The
            // error reply can therefore lack an error field.
            errorObject.put("error", e.getMessage());
            String errorJson = errorObject.toString();
            Intrinsics.checkNotNullExpressionValue(errorJson, "JSONObject().apply { put\u2026, e.message) }.toString()");
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
