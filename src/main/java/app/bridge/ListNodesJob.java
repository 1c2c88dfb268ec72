package app.bridge;

import uniffi.memory_uniffi.LightNode;
import uniffi.memory_uniffi.ListNodesResult;
import uniffi.memory_uniffi.MemorySystem;

/**
 * 按 JSON 参数列出记忆节点，并把结果以 JSON 回调给页面。
 */
public final class ListNodesJob extends d5.g_2 implements k5.p {

    public final String jsonText;
    public final AndroidMemoryManager memoryManager;
    public final String callbackId;

    public ListNodesJob(AndroidMemoryManager androidMemoryManager, String jsonText, String callbackId, b5.e_2 continuation) {
        super(2, continuation);
        this.jsonText = jsonText;
        this.memoryManager = androidMemoryManager;
        this.callbackId = callbackId;
    }

    @Override // d5.g_2
    public final b5.e_2 a(Object value, b5.e_2 continuation) {
        return new ListNodesJob(this.memoryManager, this.jsonText, this.callbackId, continuation);
    }

    @Override // k5.p
    public final Object e(Object scope, Object continuation) {
        return ((ListNodesJob) a((s5.s_2) scope, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override // d5.g_2
    public final Object c(Object value) {
        try {
            q6.c_2 jsonObject = new q6.c_2(this.jsonText);
            // slotId defaults to the current slot and is raised to at least 1; for example, 0 or
            // -2 becomes 1.
            int slot = jsonObject.m(this.memoryManager.currentSlot, "slotId");
            if (slot < 1) {
                slot = 1;
            }
            // On a slot change, the old system is destroyed and cleared and currentSlot is updated
            // before ensureSystemInitialized runs. The switch stays in place even if a later step
            // fails.
            if (slot != this.memoryManager.currentSlot) {
                FileLogger.INSTANCE.info("AndroidMemoryManager", "记忆浏览切换槽位 slot" + this.memoryManager.currentSlot + " → slot" + slot);
                MemorySystem old = this.memoryManager.system;
                if (old != null) {
                    old.destroy();
                }
                this.memoryManager.system = null;
                this.memoryManager.currentSlot = slot;
            }
            AndroidMemoryManager.ensureSystemInitialized(this.memoryManager);

            // Defaults are offset 0 and limit 30. An empty nodeType or search becomes null,
            // meaning no filter.
            int offset = jsonObject.m(0, "offset");
            int limit = jsonObject.m(30, "limit");
            String nodeTypeText = jsonObject.t("nodeType", "");
            String nodeType = nodeTypeText.length() > 0 ? nodeTypeText : null;
            String searchText = jsonObject.t("search", "");
            String search = searchText.length() > 0 ? searchText : null;
            MemorySystem system = this.memoryManager.system;
            // If system is still null here, the NullPointerException lands in the catch and is
            // reported through the error callback.
            ListNodesResult listNodesResult = system.listNodes_SOCY_n4(offset, limit, nodeType, search);

            q6.a_2 nodesArray = new q6.a_2();
            for (LightNode node : listNodesResult.getNodes()) {
                q6.c_2 nodeJson = new q6.c_2();
                nodeJson.v(node.getId(), "id");
                nodeJson.v(node.getNodeType(), "nodeType");
                nodeJson.v(node.getContent(), "content");
                nodeJson.v((double) node.getImportance(), "importance");
                String eventTime = node.getEventTime();
                // eventTime is left out entirely when the node has none.
                if (eventTime != null) {
                    nodeJson.v(eventTime, "eventTime");
                }
                nodeJson.v(node.getCreatedAt(), "createdAt");
                nodesArray.i(nodeJson);
            }

            // The success shape is
            // {"success":true,"data":{"nodes":[...],"total","offset","limit"}}. The paging values
            // come from the result, not from the request.
            q6.c_2 resultJson = new q6.c_2();
            resultJson.w("success", true);
            q6.c_2 dataObject = new q6.c_2();
            dataObject.v(nodesArray, "nodes");
            dataObject.v(listNodesResult.getTotal_pVg5ArA(), "total");
            dataObject.v(listNodesResult.getOffset_pVg5ArA(), "offset");
            dataObject.v(listNodesResult.getLimit_pVg5ArA(), "limit");
            resultJson.v(dataObject, "data");
            String finalResult = resultJson.toString();

            // With an empty callbackId the result is built but dropped.
            if (this.callbackId.length() > 0) {
                this.memoryManager.evaluateCallback(this.callbackId, finalResult, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "listNodesAsync 失败", e);
            q6.c_2 errorObject = new q6.c_2();
            errorObject.w("success", false);
            // getMessage() may be null.
            errorObject.v(e.getMessage(), "error");
            String errorJson = errorObject.toString();
            if (this.callbackId.length() > 0) {
                this.memoryManager.evaluateCallback(this.callbackId, errorJson, false);
            }
        }
        // This always completes normally; failures are reported through the callback only.
        return w4.k_2.a;
    }
}
