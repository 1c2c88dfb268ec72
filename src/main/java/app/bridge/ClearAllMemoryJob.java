package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

import uniffi.memory_uniffi.MemorySystem;

public final class ClearAllMemoryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager this$0;
    public final String L$0;

    public ClearAllMemoryJob(AndroidMemoryManager androidMemoryManager, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = androidMemoryManager;
        this.L$0 = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ClearAllMemoryJob(this.this$0, this.L$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ClearAllMemoryJob job = (ClearAllMemoryJob) create((CoroutineScope) obj, (Continuation) obj2);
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
        String str = this.L$0;
        try {
            AndroidMemoryManager.initSystemIfNeeded(androidMemoryManager);
            MemorySystem memorySystem = androidMemoryManager.system;
            Intrinsics.checkNotNull(memorySystem);
            memorySystem.clearAll();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", true);
            jsonObject.put("message", "\u6240\u6709\u8bb0\u5fc6\u5df2\u6e05\u7a7a");
            String m = jsonObject.toString();
            Intrinsics.checkNotNullExpressionValue(m, "JSONObject().apply {\n   \u2026             }.toString()");
            if (str.length() > 0) {
                androidMemoryManager.evaluateCallback(str, m, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "clearAllAsync \u5931\u8d25", e);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("success", false);
            jsonObject2.put("error", e.getMessage());
            String m2 = jsonObject2.toString();
            Intrinsics.checkNotNullExpressionValue(m2, "JSONObject().apply { put\u2026, e.message) }.toString()");
            if (str.length() > 0) {
                androidMemoryManager.evaluateCallback(str, m2, false);
            }
        }
        return Unit.INSTANCE;
    }
}
