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
    public final AndroidMemoryManager this$0;
    public final int I$0;
    public final String L$0;

    public StagingCleanupJob(AndroidMemoryManager androidMemoryManager, int i, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = androidMemoryManager;
        this.I$0 = i;
        this.L$0 = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StagingCleanupJob(this.this$0, this.I$0, this.L$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StagingCleanupJob job = (StagingCleanupJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            return respond(obj);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object obj) throws JSONException {
        ResultKt.throwOnFailure(obj);
        AndroidMemoryManager androidMemoryManager = this.this$0;
        int i = this.I$0;
        String str = this.L$0;
        try {
            File files = androidMemoryManager.context.getFilesDir();
            File staging = new File(files, "memory_core_slot" + i + ".db.staging");
            if (staging.exists()) {
                FileHelpers.deleteRecursively(staging);
                FileLogger.INSTANCE.info("AndroidMemoryManager", "\u5df2\u6e05\u7406 staging \u76ee\u5f55 (slot" + i + ")");
            }
            JSONObject json = new JSONObject();
            json.put("success", true);
            String m = json.toString();
            Intrinsics.checkNotNullExpressionValue(m, "JSONObject().apply { put\u2026cess\", true) }.toString()");
            if (str.length() > 0) {
                androidMemoryManager.evaluateCallback(str, m, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "cleanupStagingAsync \u5931\u8d25", e);
            if (str.length() > 0) {
                JSONObject json = new JSONObject();
                json.put("error", e.getMessage());
                String m = json.toString();
                Intrinsics.checkNotNullExpressionValue(m, "JSONObject().apply { put\u2026, e.message) }.toString()");
                androidMemoryManager.evaluateCallback(str, m, false);
            }
        }
        return Unit.INSTANCE;
    }
}
