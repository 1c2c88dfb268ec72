/*
 * Deletes one named file inside a slot's data directory and reports the outcome to the page
 * through manager.evaluateCallback. The name is resolved against <filesDir>/memory_core_slotN.db,
 * and both paths are canonicalized so that links and .. segments are resolved before the
 * containment check. create and invoke rebuild the task from its four captured fields and run
 * invokeSuspend. invokeSuspend delegates to respond and rethrows a JSONException from building the
 * error reply as IllegalStateException.
 */
package app.bridge;

import kotlin.text.StringsKt;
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
 * 独立协程类：删除单个.db文件，通过回调返回结果。
 */
public final class DeleteDbFileAsync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackId;
    public final String dbName;
    public final int slot;
    public final AndroidMemoryManager manager;

    public DeleteDbFileAsync(AndroidMemoryManager manager, int slot, String dbName, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slot = slot;
        this.dbName = dbName;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteDbFileAsync(this.manager, this.slot, this.dbName, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeleteDbFileAsync) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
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
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        final AndroidMemoryManager manager = this.manager;
        int slot = this.slot;
        String dbName = this.dbName;
        String callbackId = this.callbackId;
        try {
            File dbDir = new File(manager.context.getFilesDir(), "memory_core_slot" + slot + ".db");
            File file = new File(dbDir, dbName);
            // Canonical paths are compared instead of raw strings. Example: dbName "../x"
            // canonicalizes to a sibling of the directory and fails the prefix check. The
            // resulting SecurityException is turned into an error reply by the catch below.
            String canonicalPath = file.getCanonicalPath();
            Intrinsics.checkNotNullExpressionValue(canonicalPath, "file.canonicalPath");
            String dbDirPath = dbDir.getCanonicalPath();
            Intrinsics.checkNotNullExpressionValue(dbDirPath, "dbDir.canonicalPath");
            // 目标只能是数据库目录本身或其内部的路径
            if (!canonicalPath.equals(dbDirPath)
                    && !StringsKt.startsWith(canonicalPath, dbDirPath + File.separator, false)) {
                throw new SecurityException("非法路径: 超出数据库目录范围");
            }
            // Only regular files are removed; an empty dbName resolves to the directory itself,
            // passes the check and deletes nothing.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            // Success is replied once the path check passes, even when the file did not exist or
            // delete() returned false.
            JSONObject response = new JSONObject();
            response.put("success", true);
            String responseJson = response.toString();
            Intrinsics.checkNotNullExpressionValue(responseJson, "JSONObject().apply { put…cess\", true) }.toString()");
            // An empty callbackId suppresses the reply on both paths.
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                manager.evaluateCallback(callbackId, responseJson, true);
            }
        } catch (Exception e) {
            // Failures reply {"error": message} with false; unlike the success reply, this one has
            // no success field.
            FileLogger.INSTANCE.error("AndroidMemoryManager", "deleteDbFileAsync 失败", e);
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
