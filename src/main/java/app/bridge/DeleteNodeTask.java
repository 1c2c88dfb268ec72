package app.bridge;

import coroutine.context.Continuation;
import coroutine.core.CoroutineScope;
import coroutine.function.SuspendFunction2;
import coroutine.intrinsics.SuspendState;
import coroutine.internal.SuspendLambda;
import common.CommonUtils;
import json.JsonObject;
import security.Unit;
import uniffi.memory_uniffi.MemorySystem;

/**
 * Deletes one memory node and reports the outcome to a JavaScript callback. Nothing here suspends,
 * so the body runs to completion in one pass.
 */
public final class DeleteNodeTask extends SuspendLambda implements SuspendFunction2 {
    public final AndroidMemoryManager memory;
    public final String nodeId;
    public final String callbackId;

    public DeleteNodeTask(AndroidMemoryManager andoidMemoryManager, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.memory = andoidMemoryManager;
        this.nodeId = str;
        this.callbackId = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteNodeTask(this.memory, this.nodeId, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation runs a fresh copy built by create, so the captured arguments are never
        // shared between runs.
        return ((DeleteNodeTask)create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        try {
            // Must run before system is read below, so the field is set.
            AndroidMemoryManager.ensureSystemInitialized(this.memory);
            MemorySystem ms = this.memory.system;
            ms.deleteNode(this.nodeId);
            JsonObject obj2 = new JsonObject();
            obj2.putBoolean("success", true);
            String result = obj2.toString();
            // An empty callback id means the result is built but delivered nowhere.
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, result, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "deleteNodeAsync 失败", e);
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
