/*
 * Coroutine body that deletes one slot's staging directory, memory_core_slot<slot>.db.staging,
 * under the app files dir and reports back to JavaScript. Success sends {success:true}, even when
 * there was nothing to delete. A failure is always logged and, when a callbackId was given, sent
 * as {error} with false passed to evaluateCallback. An empty callbackId suppresses the report in
 * both cases.
 */
package app.bridge;

import files.FileHelpers;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public final class StagingCleanupJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final int slot;
    public final String callbackId;

    public StagingCleanupJob(AndroidMemoryManager manager, int slot, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slot = slot;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StagingCleanupJob(this.manager, this.slot, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Creates a copy bound to the continuation and runs it to completion immediately, since
        // invokeSuspend never suspends.
        StagingCleanupJob job = (StagingCleanupJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // JSONException can only arise from building the error reply outside the inner catch.
            // It is wrapped because invokeSuspend cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(result);
        AndroidMemoryManager manager = this.manager;
        int slot = this.slot;
        String callbackId = this.callbackId;
        try {
            File files = manager.context.getFilesDir();
            // For slot 2 the path is files/memory_core_slot2.db.staging. slot is not
            // range-checked, so any int, negatives included, produces a name.
            File staging = new File(files, "memory_core_slot" + slot + ".db.staging");
            // An absent staging directory is not treated as an error; the success reply still goes
            // out.
            if (staging.exists()) {
                FileHelpers.deleteRecursively(staging);
                FileLogger.INSTANCE.info("AndroidMemoryManager", "\u5df2\u6e05\u7406 staging \u76ee\u5f55 (slot" + slot + ")");
            }
            JSONObject json = new JSONObject();
            json.put("success", true);
            String payload = json.toString();
            Intrinsics.checkNotNullExpressionValue(payload, "JSONObject().apply { put\u2026cess\", true) }.toString()");
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, payload, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "cleanupStagingAsync \u5931\u8d25", e);
            if (callbackId.length() > 0) {
                JSONObject json = new JSONObject();
                // Unlike the success payload, this JSON has no success key. The outcome is carried
                // only by evaluateCallback's boolean. A null message removes the error key,
                // leaving {}.
                json.put("error", e.getMessage());
                String payload = json.toString();
                Intrinsics.checkNotNullExpressionValue(payload, "JSONObject().apply { put\u2026, e.message) }.toString()");
                manager.evaluateCallback(callbackId, payload, false);
            }
        }
        return Unit.INSTANCE;
    }
}
