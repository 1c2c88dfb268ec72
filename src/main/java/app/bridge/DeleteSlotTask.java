/*
 * Coroutine body that deletes the database file of one save slot and reports the result to the
 * page. The slot number is parsed from slotArg. If that slot is the one currently open, the shared
 * MemorySystem is destroyed and cleared first, and then memory_core_slot<N>.db in the app's files
 * directory is removed if present. Success answers {success:true, slot:N}, and failure answers
 * {error:message}. invoke runs the body and returns Unit regardless of what invokeSuspend
 * produced.
 */
package app.bridge;

import files.FileHelpers;
import kotlin.text.StringsKt;
import java.io.File;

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

public final class DeleteSlotTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String slotArg;
    public final AndroidMemoryManager memory;
    public final String callbackId;

    public DeleteSlotTask(AndroidMemoryManager manager, String slotArg, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.slotArg = slotArg;
        this.memory = manager;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteSlotTask(this.memory, this.slotArg, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        DeleteSlotTask task = (DeleteSlotTask) create((CoroutineScope) scope, (Continuation) continuation);
        task.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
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
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        try {
            Integer toIntOrNull;
            // A slotArg that is not a whole number, such as "abc" or "2.5", falls back to slot 1,
            // so such an argument targets slot 1's file.
            int slot = (toIntOrNull = StringsKt.toIntOrNull(this.slotArg)) != null ? toIntOrNull : 1;
            // The slot in use must be closed before its database file is removed
            if (slot == this.memory.currentSlot) {
                MemorySystem ms = this.memory.system;
                if (ms != null) {
                    ms.destroy();
                }
                // The field is nulled so the destroyed instance is not reused through it.
                this.memory.system = null;
            }
            // For slot 3 this resolves to memory_core_slot3.db directly inside getFilesDir().
            File file = new File(this.memory.context.getFilesDir(), "memory_core_slot" + slot + ".db");
            if (file.exists()) {
                // A missing file is not an error: the exists check skips deletion and the task
                // still reports success with the slot number.
                FileHelpers.deleteRecursively(file);
            }
            JSONObject resultObject = new JSONObject();
            resultObject.put("success", true);
            resultObject.put("slot", slot);
            String resultJson = resultObject.toString();
            if (this.callbackId.length() > 0) {
                this.memory.evaluateCallback(callbackId, resultJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "deleteSlotDatabaseAsync 失败", e);
            // The error object carries only the error key; failure is conveyed by the false flag
            // passed to evaluateCallback.
            if (this.callbackId.length() > 0) {
                AndroidMemoryManager manager = this.memory;
                String callbackId = this.callbackId;
                JSONObject errorObject = new JSONObject();
                errorObject.put("error", e.getMessage());
                String errorJson = errorObject.toString();
                manager.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
