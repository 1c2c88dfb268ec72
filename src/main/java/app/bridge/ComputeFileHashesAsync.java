package app.bridge;

import java.io.File;

/**
 * 独立协程类：遍历 .db 目录文件计算哈希，通过回调返回结果。
 */
public final class ComputeFileHashesAsync extends d5.g_2 implements k5.p {
    public final String $callbackId;
    public final int $slot;
    public final AndroidMemoryManager this$0;

    public ComputeFileHashesAsync(AndroidMemoryManager androidMemoryManager, int slot, String callbackId, b5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = androidMemoryManager;
        this.$slot = slot;
        this.$callbackId = callbackId;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new ComputeFileHashesAsync(this.this$0, this.$slot, this.$callbackId, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((ComputeFileHashesAsync) a(obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 coroutine_suspended = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        final AndroidMemoryManager androidMemoryManager = this.this$0;
        int slot = this.$slot;
        String callbackId = this.$callbackId;
        try {
            File file = new File(androidMemoryManager.context.getFilesDir(), "memory_core_slot" + slot + ".db");
            final q6.c_2 result = new q6.c_2();
            if (file.exists() && file.isDirectory()) {
                AndroidMemoryManager.walkFiles(file, file, new FileHashCollector(0, result));
            }
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                String resultJson = result.toString();
                y3.b_2.E(resultJson, "result.toString()");
                androidMemoryManager.evaluateCallback(callbackId, resultJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "computeFileHashesAsync 失败", e);
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                q6.c_2 error = new q6.c_2();
                error.v(e.getMessage(), "error");
                String errorJson = error.toString();
                y3.b_2.E(errorJson, "JSONObject().apply { put…, e.message) }.toString()");
                androidMemoryManager.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return w4.k_2.a;
    }
}
