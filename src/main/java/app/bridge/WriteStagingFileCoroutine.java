/*
 * A coroutine body that writes one page-supplied file into the staging copy of a slot's database.
 * That folder sits under the app's files directory, named like the live folder plus ".staging".
 * All the work is done by WriteDbFileCoroutine.writeSlotFile, so the path check, folder creation,
 * overwrite and reply shapes match the live-file writer. Only the target folder and the logged job
 * name differ.
 */
package app.bridge;


import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import slots.SlotFileNames;

/**
 * Stages one file of a slot's database for a later commit: writes the Base64-decoded bytes to
 * relPath inside the slot's .staging directory (never outside it), creating folders, then reports
 * to the page callback.
 */
public final class WriteStagingFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final int slot;
    public final String relPath;
    public final String base64Data;
    public final String callbackId;

    public WriteStagingFileCoroutine(AndroidMemoryManager manager, int slot, String relPath, String base64Data, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slot = slot;
        this.relPath = relPath;
        this.base64Data = base64Data;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new WriteStagingFileCoroutine(manager, slot, relPath, base64Data, callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((WriteStagingFileCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            // invokeSuspend cannot declare JSONException, so one thrown while building a reply is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        ResultKt.throwOnFailure(result);
        // The staging folder is the base of the path check, so a relPath such as "../" plus the
        // live folder name, which would reach the live database, is refused.
        WriteDbFileCoroutine.writeSlotFile(manager, new File(manager.context.getFilesDir(), SlotFileNames.forSlot(slot) + ".staging"), relPath, base64Data, callbackId, "writeStagingFileAsync");
        return Unit.INSTANCE;
    }
}
