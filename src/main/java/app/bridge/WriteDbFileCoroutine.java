/*
 * A coroutine body that writes page-supplied bytes as one file in a slot's live database folder
 * under the app's files directory. respond builds that folder from SlotFileNames.forSlot and calls
 * writeSlotFile, which WriteStagingFileCoroutine uses too with its staging folder. writeSlotFile
 * checks the path, creates parent folders, writes the decoded bytes and answers the page callback.
 * Failures are logged under the job name and sent as {"error":message}.
 */
package app.bridge;

import android.util.Base64;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;
import slots.SlotFileNames;

/**
 * Writes one file of a slot's live database: the Base64-decoded bytes go to relPath inside the
 * slot's database directory (never outside it), creating folders, then the page callback hears.
 */
public final class WriteDbFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final int slot;
    public final String relPath;
    public final String base64Data;
    public final String callbackId;

    public WriteDbFileCoroutine(AndroidMemoryManager manager, int slot, String relPath, String base64Data, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slot = slot;
        this.relPath = relPath;
        this.base64Data = base64Data;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new WriteDbFileCoroutine(manager, slot, relPath, base64Data, callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((WriteDbFileCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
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
        ResultKt.throwOnFailure(result);
        writeSlotFile(manager, new File(manager.context.getFilesDir(), SlotFileNames.forSlot(slot)), relPath, base64Data, callbackId, "writeDbFileAsync");
        return Unit.INSTANCE;
    }

    /** The body both file writers share: relPath inside dir only, folders made, then the page callback hears. */
    static void writeSlotFile(AndroidMemoryManager manager, File dir, String relPath, String base64Data, String callbackId, String jobName) throws JSONException {
        try {
            File file = new File(dir, relPath);
            // Both paths are canonical, so ".." segments and symbolic links are resolved before
            // the comparison. For example, relPath "../other/x" resolves outside dir and is
            // refused.
            String dirPath = dir.getCanonicalPath();
            // Appending the separator matters: with dir "/a/db", the path "/a/db2/x" would pass a
            // bare prefix test but fails "/a/db/". It also refuses a relPath of "" or ".", which
            // resolve to dir itself.
            if (!StringsKt.startsWith(file.getCanonicalPath(), dirPath + File.separator, false)) {
                throw new SecurityException("非法路径: 超出数据库目录范围");
            }
            File parent = file.getParentFile();
            if (parent != null) {
                // The result of mkdirs is not checked. If the folders are missing, writeBytes
                // throws and the failure reply is sent.
                parent.mkdirs();
            }
            // Malformed Base64 makes decode throw IllegalArgumentException, which is caught below.
            // An existing file at the path is overwritten.
            FilesKt.writeBytes(file, Base64.decode(base64Data, Base64.NO_WRAP));
            JSONObject json = new JSONObject();
            json.put("success", true);
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json.toString(), true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", jobName + " 失败", e);
            // The failure reply holds only an error field. The false flag passed to
            // evaluateCallback is what marks it as a failure.
            if (callbackId.length() > 0) {
                JSONObject json = new JSONObject();
                json.put("error", e.getMessage());
                manager.evaluateCallback(callbackId, json.toString(), false);
            }
        }
    }
}
