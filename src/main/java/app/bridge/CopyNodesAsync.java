package app.bridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import uniffi.memory_uniffi.FullNode;
import uniffi.memory_uniffi.LightNode;
import uniffi.memory_uniffi.MemorySystem;

/**
 * 独立协程类：从源槽位读取完整节点并导入目标槽位（自动去重）
 */
public final class CopyNodesAsync extends d5.g_2 implements k5.p {
    public final String $callbackId;
    public final String $paramsJson;
    public final AndroidMemoryManager this$0;

    public CopyNodesAsync(AndroidMemoryManager androidMemoryManager, String paramsJson, String callbackId, b5.e_2 continuation) {
        super(2, continuation);
        this.$paramsJson = paramsJson;
        this.this$0 = androidMemoryManager;
        this.$callbackId = callbackId;
    }

    @Override
    public final b5.e_2 a(Object obj, b5.e_2 continuation) {
        return new CopyNodesAsync(this.this$0, this.$paramsJson, this.$callbackId, continuation);
    }

    @Override
    public final Object e(Object obj, Object continuation) {
        return ((CopyNodesAsync) a(obj, (b5.e_2) continuation)).c(w4.k_2.a);
    }

    @Override
    public final Object c(Object obj) {
        c5.a_2 coroutine_suspended = c5.a_2.COROUTINE_SUSPENDED;
        b3.a_2.J0(obj);
        String str = this.$callbackId;
        try {
            q6.c_2 params = new q6.c_2(this.$paramsJson);
            q6.a_2 nodeIds = params.n("nodeIds");
            if (nodeIds == null) {
                nodeIds = new q6.a_2();
            }
            int sourceSlot = params.m(this.this$0.currentSlot, "sourceSlotId");
            int targetSlot = params.m(0, "targetSlotId");
            if (nodeIds.d() == 0 || targetSlot <= 0) {
                throw new IllegalArgumentException("缺少必要参数 (nodeIds, targetSlotId)");
            }
            if (sourceSlot == targetSlot) {
                throw new IllegalArgumentException("不能复制到同一存档");
            }
            o5.d_2 range = b3.a_2.L0(0, nodeIds.d());
            ArrayList<String> idList = new ArrayList<>(i5.k_2.f0(range, 10));
            o5.e_2 it = range.iterator();
            while (it.c) {
                idList.add(nodeIds.c(it.b()));
            }
            if (this.this$0.currentSlot != sourceSlot) {
                MemorySystem memorySystem = this.this$0.system;
                if (memorySystem != null) {
                    memorySystem.destroy();
                }
                this.this$0.system = null;
                this.this$0.currentSlot = sourceSlot;
            }
            AndroidMemoryManager.ensureSystemInitialized(this.this$0);
            MemorySystem memorySystem2 = this.this$0.system;
            y3.b_2.C(memorySystem2);
            List<FullNode> fullNodes = memorySystem2.getFullNodes(idList);
            FileLogger.INSTANCE.info("AndroidMemoryManager", "从 slot" + sourceSlot + " 读取 " + fullNodes.size() + " 个完整节点");
            MemorySystem memorySystem3 = this.this$0.system;
            if (memorySystem3 != null) {
                memorySystem3.destroy();
            }
            this.this$0.system = null;
            int previousSlot = this.this$0.currentSlot;
            this.this$0.currentSlot = targetSlot;
            AndroidMemoryManager.ensureSystemInitialized(this.this$0);
            List<FullNode> list = fullNodes;
            int duplicates = 0;
            try {
                MemorySystem memorySystem4 = this.this$0.system;
                y3.b_2.C(memorySystem4);
                List<LightNode> nodes = memorySystem4.listNodes_SOCY_n4(0, 100000, null, null).getNodes();
                ArrayList existingContents = new ArrayList(i5.k_2.f0(nodes, 10));
                Iterator<LightNode> it2 = nodes.iterator();
                while (it2.hasNext()) {
                    existingContents.add(((LightNode) it2.next()).getContent());
                }
                HashSet existingSet = new HashSet(b3.a_2.n0(i5.k_2.f0(existingContents, 12)));
                x4.n_2.r0(existingContents, existingSet);
                int size = fullNodes.size();
                ArrayList uniqueNodes = new ArrayList();
                for (Object obj2 : fullNodes) {
                    if (!existingSet.contains(((FullNode) obj2).getContent())) {
                        uniqueNodes.add(obj2);
                    }
                }
                duplicates = size - uniqueNodes.size();
                list = uniqueNodes;
                if (duplicates > 0) {
                    FileLogger.INSTANCE.info("AndroidMemoryManager", "检测到 " + duplicates + " 条重复内容，已去重");
                }
            } catch (Exception dedupError) {
                FileLogger.INSTANCE.warn("AndroidMemoryManager", "去重检查失败，继续全量导入: " + dedupError.getMessage(), null);
            }
            int copied = 0;
            if (!list.isEmpty()) {
                MemorySystem memorySystem5 = this.this$0.system;
                y3.b_2.C(memorySystem5);
                copied = memorySystem5.importNodes_OGnWXxg(list);
            }
            FileLogger.INSTANCE.info("AndroidMemoryManager", "成功导入 " + w4.h_2.a(copied) + " 个节点到 slot" + targetSlot);
            MemorySystem memorySystem6 = this.this$0.system;
            if (memorySystem6 != null) {
                memorySystem6.destroy();
            }
            this.this$0.system = null;
            this.this$0.currentSlot = previousSlot;
            AndroidMemoryManager.ensureSystemInitialized(this.this$0);
            q6.c_2 response = new q6.c_2();
            response.w("success", true);
            q6.c_2 data = new q6.c_2();
            data.v(copied, "copied");
            data.v(duplicates, "duplicates");
            response.v(data, "data");
            String responseJson = response.toString();
            y3.b_2.E(responseJson, "JSONObject().apply {\n   …             }.toString()");
            boolean hasCallback = this.$callbackId.length() > 0;
            if (hasCallback) {
                this.this$0.evaluateCallback(this.$callbackId, responseJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "copyNodesToSlotAsync 失败", e);
            try {
                MemorySystem memorySystem7 = this.this$0.system;
                if (memorySystem7 != null) {
                    memorySystem7.destroy();
                }
                this.this$0.system = null;
                AndroidMemoryManager.ensureSystemInitialized(this.this$0);
            } catch (Exception unused) {
            }
            boolean hasCallback = str.length() > 0;
            if (hasCallback) {
                q6.c_2 error = new q6.c_2();
                error.w("success", false);
                error.v(e.getMessage(), "error");
                String errorJson = error.toString();
                y3.b_2.E(errorJson, "JSONObject().apply { put…, e.message) }.toString()");
                this.this$0.evaluateCallback(str, errorJson, false);
            }
        }
        return w4.k_2.a;
    }
}
