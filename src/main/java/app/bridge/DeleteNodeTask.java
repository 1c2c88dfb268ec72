/*
 * Coroutine body that deletes one node from the memory system and reports the outcome to the page.
 * invoke builds a fresh copy through create and runs invokeSuspend once. respond initialises the
 * shared AndroidMemoryManager system if needed, calls deleteNode, and sends {success:true} or
 * {success:false,error} through evaluateCallback. When callbackId is empty, the result is dropped
 * silently.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;
import uniffi.memory_uniffi.MemorySystem;

public final class DeleteNodeTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager memory;
    public final String nodeId;
    public final String callbackId;

    public DeleteNodeTask(AndroidMemoryManager manager, String nodeId, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.memory = manager;
        this.nodeId = nodeId;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteNodeTask(this.memory, this.nodeId, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Nothing inside the body suspends, so the whole deletion runs synchronously and the
        // returned value is Unit.
        return ((DeleteNodeTask)create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // Only JSON building inside respond's catch block can escape this way; it is rethrown
            // unchecked because invokeSuspend cannot declare checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the continuation was resumed with a failure, before any work is done.
        ResultKt.throwOnFailure(result);
        try {
            AndroidMemoryManager.initSystemIfNeeded(this.memory);
            MemorySystem ms = this.memory.system;
            ms.deleteNode(this.nodeId);
            JSONObject resultObject = new JSONObject();
            resultObject.put("success", true);
            String resultJson = resultObject.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, resultJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "deleteNodeAsync 失败", e);
            JSONObject errorObject = new JSONObject();
            errorObject.put("success", false);
            // A null message, as with many NullPointerExceptions, makes JSONObject.put remove the
            // key, so the page then gets {"success":false} with no error field.
            errorObject.put("error", e.getMessage());
            String errorJson = errorObject.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
