package app.bridge;

import uniffi.memory_uniffi.MemorySystem;

public final class ClearAllMemoryJob extends d5.g_2 implements k5.p {
    public final AndroidMemoryManager this$0;
    public final String L$0;

    public ClearAllMemoryJob(AndroidMemoryManager androidMemoryManager, String str, b5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = androidMemoryManager;
        this.L$0 = str;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new ClearAllMemoryJob(this.this$0, this.L$0, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        ClearAllMemoryJob job = (ClearAllMemoryJob) a((s5.s_2) obj, (b5.e_2) obj2);
        w4.k_2 unit = w4.k_2.a;
        job.c(unit);
        return unit;
    }

    @Override
    public final Object c(Object obj) {
        b3.a_2.J0(obj);
        AndroidMemoryManager androidMemoryManager = this.this$0;
        String str = this.L$0;
        try {
            AndroidMemoryManager.ensureSystemInitialized(androidMemoryManager);
            MemorySystem memorySystem = androidMemoryManager.system;
            y3.b_2.C(memorySystem);
            memorySystem.clearAll();
            q6.c_2 jsonObject = new q6.c_2();
            jsonObject.w("success", true);
            jsonObject.v("\u6240\u6709\u8bb0\u5fc6\u5df2\u6e05\u7a7a", "message");
            String m = jsonObject.toString();
            y3.b_2.E(m, "JSONObject().apply {\n   \u2026             }.toString()");
            if (str.length() > 0) {
                androidMemoryManager.evaluateCallback(str, m, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "clearAllAsync \u5931\u8d25", e);
            q6.c_2 jsonObject2 = new q6.c_2();
            jsonObject2.w("success", false);
            jsonObject2.v(e.getMessage(), "error");
            String m2 = jsonObject2.toString();
            y3.b_2.E(m2, "JSONObject().apply { put\u2026, e.message) }.toString()");
            if (str.length() > 0) {
                androidMemoryManager.evaluateCallback(str, m2, false);
            }
        }
        return w4.k_2.a;
    }
}
