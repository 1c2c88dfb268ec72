package app.bridge;

import java.io.File;

public final class StagingCleanupJob extends d5.g_2 implements k5.p {
    public final AndroidMemoryManager this$0;
    public final int I$0;
    public final String L$0;

    public StagingCleanupJob(AndroidMemoryManager androidMemoryManager, int i, String str, b5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = androidMemoryManager;
        this.I$0 = i;
        this.L$0 = str;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new StagingCleanupJob(this.this$0, this.I$0, this.L$0, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        StagingCleanupJob job = (StagingCleanupJob) a((s5.s_2) obj, (b5.e_2) obj2);
        w4.k_2 unit = w4.k_2.a;
        job.c(unit);
        return unit;
    }

    @Override
    public final Object c(Object obj) {
        b3.a_2.J0(obj);
        AndroidMemoryManager androidMemoryManager = this.this$0;
        int i = this.I$0;
        String str = this.L$0;
        try {
            File files = androidMemoryManager.context.getFilesDir();
            File staging = new File(files, "memory_core_slot" + i + ".db.staging");
            if (staging.exists()) {
                i5.k_2.g0(staging);
                FileLogger.INSTANCE.info("AndroidMemoryManager", "\u5df2\u6e05\u7406 staging \u76ee\u5f55 (slot" + i + ")");
            }
            q6.c_2 json = new q6.c_2();
            json.w("success", true);
            String m = json.toString();
            y3.b_2.E(m, "JSONObject().apply { put\u2026cess\", true) }.toString()");
            if (str.length() > 0) {
                androidMemoryManager.evaluateCallback(str, m, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "cleanupStagingAsync \u5931\u8d25", e);
            if (str.length() > 0) {
                q6.c_2 json = new q6.c_2();
                json.v(e.getMessage(), "error");
                String m = json.toString();
                y3.b_2.E(m, "JSONObject().apply { put\u2026, e.message) }.toString()");
                androidMemoryManager.evaluateCallback(str, m, false);
            }
        }
        return w4.k_2.a;
    }
}
