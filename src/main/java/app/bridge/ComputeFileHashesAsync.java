/*
 * Runs as a coroutine body that locates a slot's data directory under the app files directory. It
 * fills a JSON object by passing the directory and a ChecksumOrCopyCallback bound to that object
 * to AndroidMemoryManager.collectFiles. It then sends the object's text to the page through
 * manager.evaluateCallback with true. create and invoke build a fresh instance from the three
 * captured fields and run invokeSuspend, which delegates to respond. A failure inside respond is
 * logged and answered with an {"error": message} callback with false instead of propagating.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 独立协程类：遍历 .db 目录文件计算哈希，通过回调返回结果。
 */
public final class ComputeFileHashesAsync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackId;
    public final int slot;
    public final AndroidMemoryManager manager;

    public ComputeFileHashesAsync(AndroidMemoryManager manager, int slot, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slot = slot;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ComputeFileHashesAsync(this.manager, this.slot, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ComputeFileHashesAsync) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Only a JSONException thrown while building the error object in respond's catch block can
        // reach here; it is rethrown as an unchecked exception so invokeSuspend keeps its
        // signature.
        try {
            return respond(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        final AndroidMemoryManager manager = this.manager;
        int slot = this.slot;
        String callbackId = this.callbackId;
        try {
            // Example: slot 3 resolves to <filesDir>/memory_core_slot3.db, which is handled as a
            // directory of files, not as a single database file.
            File dbDir = new File(manager.context.getFilesDir(), "memory_core_slot" + slot + ".db");
            final JSONObject hashes = new JSONObject();
            // A missing path or a plain file skips collection, so the callback receives the empty
            // object {}.
            if (dbDir.exists() && dbDir.isDirectory()) {
                AndroidMemoryManager.collectFiles(dbDir, dbDir, new ChecksumOrCopyCallback(0, hashes));
            }
            // An empty callbackId means no reply is sent; the collection still runs and failures
            // are still logged.
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                String resultJson = hashes.toString();
                Intrinsics.checkNotNullExpressionValue(resultJson, "result.toString()");
                manager.evaluateCallback(callbackId, resultJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "computeFileHashesAsync 失败", e);
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                JSONObject error = new JSONObject();
                error.put("error", e.getMessage());
                String errorJson = error.toString();
                Intrinsics.checkNotNullExpressionValue(errorJson, "JSONObject().apply { put…, e.message) }.toString()");
                manager.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
