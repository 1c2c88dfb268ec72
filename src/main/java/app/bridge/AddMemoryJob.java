package app.bridge;

import java.util.List;

import uniffi.memory_uniffi.MemorySystem;
import uniffi.memory_uniffi.Message;
import uniffi.memory_uniffi.SaveResult;

public final class AddMemoryJob extends d5.g_2 implements k5.p {
    public final String callbackName;
    public final String content;

    public final AndroidMemoryManager manager;

    public AddMemoryJob(AndroidMemoryManager androidMemoryManager, String str, String str2, b5.e_2 continuation) {
        super(2, continuation);
        manager = androidMemoryManager;
        content = str;
        callbackName = str2;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new AddMemoryJob(manager, content, callbackName, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((AddMemoryJob) a((s5.s_2) obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 suspendState = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        try {
            AndroidMemoryManager.ensureSystemInitialized(manager);
            long currentTimestamp = System.currentTimeMillis() / 1000;
            List<Message> messages = k4.a_2.K(new Message("user", content, new Long(currentTimestamp)));
            AndroidMemoryManager androidMemoryManager = manager;
            MemorySystem memorySystem = androidMemoryManager.system;
            y3.b_2.C(memorySystem);
            SaveResult result = memorySystem.save(messages);
            q6.c_2 jsonResult = new q6.c_2();
            jsonResult.v("rust_" + currentTimestamp, "id");
            jsonResult.w("success", true);
            jsonResult.v(result.getNodesSaved_pVg5ArA(), "nodesSaved");
            jsonResult.v(result.getEdgesSaved_pVg5ArA(), "edgesSaved");
            jsonResult.v(result.getNodesEmbedded_pVg5ArA(), "nodesEmbedded");
            String embeddingError = result.getEmbeddingError();
            if (embeddingError != null) {
                jsonResult.v(embeddingError, "embeddingError");
            }
            q6.c_2 tokenUsage = new q6.c_2();
            tokenUsage.v(result.getEmbeddingTokenUsage().getPromptTokens_pVg5ArA(), "promptTokens");
            tokenUsage.v(result.getEmbeddingTokenUsage().getTotalTokens_pVg5ArA(), "totalTokens");
            jsonResult.v(tokenUsage, "embeddingTokenUsage");
            String jsonString = jsonResult.toString();
            y3.b_2.E(jsonString, "JSONObject().apply {\n   …             }.toString()");
            String callback = callbackName;
            if (callback.length() > 0) {
                manager.evaluateCallback(callback, jsonString, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "addMemoryAsync 失败", e);
            q6.c_2 errorResult = new q6.c_2();
            errorResult.w("success", false);
            errorResult.v(e.getMessage(), "error");
            String errorJson = errorResult.toString();
            y3.b_2.E(errorJson, "JSONObject().apply { put…, e.message) }.toString()");
            String errorCallback = callbackName;
            if (errorCallback.length() > 0) {
                manager.evaluateCallback(errorCallback, errorJson, false);
            }
        }
        return w4.k_2.a;
    }
}
