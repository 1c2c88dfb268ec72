/*
 * Replaces a slot's live memory database with its staged copy as a one-shot coroutine body, then
 * reports the outcome to a JavaScript callback through the manager. It derives three sibling names
 * in the app files directory, moves the live database aside as a backup, moves staging into the
 * live name and then deletes the backup. If that slot is the manager's current one, its
 * MemorySystem is destroyed before the swap and initialised again afterwards. Any Exception in
 * these steps is logged and turned into an error callback instead of propagating.
 */
package app.bridge;

import files.FileHelpers;
import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;
import uniffi.memory_uniffi.MemorySystem;

public final class CommitStagingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackId;
    public final AndroidMemoryManager manager;
    public final int slot;

    public CommitStagingCoroutine(AndroidMemoryManager manager, int slot, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slot = slot;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CommitStagingCoroutine(this.manager, this.slot, this.callbackId, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        Object suspendState = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        boolean hasCallback = true;
        try {
            // For slot 2 the names are memory_core_slot2.db, memory_core_slot2.db.staging and
            // memory_core_slot2.db.backup, all under getFilesDir().
            File liveFile = new File(this.manager.context.getFilesDir(), "memory_core_slot" + this.slot + ".db");
            File stagingFile = new File(this.manager.context.getFilesDir(), "memory_core_slot" + this.slot + ".db" + ".staging");
            File backupFile = new File(this.manager.context.getFilesDir(), "memory_core_slot" + this.slot + ".db" + ".backup");
            if (!stagingFile.exists()) {
                throw new IllegalStateException("staging 目录不存在，无法提交");
            }
            // The open system for the current slot is destroyed and cleared before any rename, and
            // the matching check after the swap reopens it through initSystemIfNeeded. Other slots
            // are swapped without touching it.
            if (this.manager.currentSlot == this.slot) {
                MemorySystem memorySystem = this.manager.system;
                if (memorySystem != null) {
                    memorySystem.destroy();
                }
                this.manager.system = null;
            }
            // A backup left from an earlier run is deleted so the rename below has a free target.
            if (backupFile.exists()) {
                FileHelpers.deleteRecursively(backupFile);
            }
            // When there is no live database yet, no backup is made and the staging copy simply
            // becomes the live one.
            if (liveFile.exists() && !liveFile.renameTo(backupFile)) {
                throw new IllegalStateException("无法备份当前数据库");
            }
            // A failed move puts the backup back as the live database before reporting.
            if (!stagingFile.renameTo(liveFile)) {
                backupFile.renameTo(liveFile);
                throw new IllegalStateException("staging 提交失败");
            }
            // The backup is removed only after the staged copy is in place under the live name.
            if (backupFile.exists()) {
                FileHelpers.deleteRecursively(backupFile);
            }
            if (this.manager.currentSlot == this.slot) {
                AndroidMemoryManager.initSystemIfNeeded(this.manager);
            }
            FileLogger.INSTANCE.info("AndroidMemoryManager", "staging 提交完成 (slot" + this.slot + ")");
            JSONObject resultObject = new JSONObject();
            resultObject.put("success", true);
            String resultJson = resultObject.toString();
            Intrinsics.checkNotNullExpressionValue(resultJson, "JSONObject().apply { put\u2026cess\", true) }.toString()");
            // An empty callbackId means the outcome is only logged and nothing is sent to
            // JavaScript.
            if (this.callbackId.length() <= 0) {
                hasCallback = false;
            }
            if (hasCallback) {
                this.manager.evaluateCallback(this.callbackId, resultJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "commitStagingAsync 失败", e);
            if (this.callbackId.length() <= 0) {
                hasCallback = false;
            }
            if (hasCallback) {
                JSONObject errorObject = new JSONObject();
                // If the exception has no message, org.json drops the key for the null value and
                // the callback receives {}.
                errorObject.put("error", e.getMessage());
                String errorString = errorObject.toString();
                Intrinsics.checkNotNullExpressionValue(errorString, "JSONObject().apply { put\u2026, e.message) }.toString()");
                this.manager.evaluateCallback(this.callbackId, errorString, false);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CommitStagingCoroutine commitStagingCoroutine = (CommitStagingCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        commitStagingCoroutine.invokeSuspend(unit);
        return unit;
    }
}
