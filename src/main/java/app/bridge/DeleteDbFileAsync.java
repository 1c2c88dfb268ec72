package app.bridge;

import java.io.File;

/**
 * 独立协程类：删除单个.db文件，通过回调返回结果。
 */
public final class DeleteDbFileAsync extends d5.g_2 implements k5.p {
    public final String $callbackId;
    public final String $dbName;
    public final int $slot;
    public final AndroidMemoryManager this$0;

    public DeleteDbFileAsync(AndroidMemoryManager androidMemoryManager, int slot, String dbName, String callbackId, b5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = androidMemoryManager;
        this.$slot = slot;
        this.$dbName = dbName;
        this.$callbackId = callbackId;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new DeleteDbFileAsync(this.this$0, this.$slot, this.$dbName, this.$callbackId, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((DeleteDbFileAsync) a(obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 coroutine_suspended = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        final AndroidMemoryManager androidMemoryManager = this.this$0;
        int slot = this.$slot;
        String dbName = this.$dbName;
        String callbackId = this.$callbackId;
        try {
            File file = new File(androidMemoryManager.context.getFilesDir(), "memory_core_slot" + slot + ".db");
            File file2 = new File(file, dbName);
            String canonicalPath = file2.getCanonicalPath();
            y3.b_2.E(canonicalPath, "file.canonicalPath");
            String canonicalPath2 = file.getCanonicalPath();
            y3.b_2.E(canonicalPath2, "dbDir.canonicalPath");
            // 目标只能是数据库目录本身或其内部的路径
            if (!canonicalPath.equals(canonicalPath2)
                    && !r5.j_2.V0(canonicalPath, canonicalPath2 + File.separator, false)) {
                throw new SecurityException("非法路径: 超出数据库目录范围");
            }
            if (file2.exists() && file2.isFile()) {
                file2.delete();
            }
            q6.c_2 response = new q6.c_2();
            response.w("success", true);
            String responseJson = response.toString();
            y3.b_2.E(responseJson, "JSONObject().apply { put…cess\", true) }.toString()");
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                androidMemoryManager.evaluateCallback(callbackId, responseJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "deleteDbFileAsync 失败", e);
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
