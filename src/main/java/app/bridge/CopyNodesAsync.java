/*
 * Copies chosen nodes from one memory slot to another by reopening AndroidMemoryManager's shared
 * system on each slot in turn. It opens the source and reads the full nodes, then closes it. It
 * opens the target, drops nodes whose content already exists there, imports the rest and closes
 * it. Finally it puts currentSlot back and reopens it. Because manager.system and
 * manager.currentSlot are shared state, each switch destroys the open system and clears the field
 * before changing the slot, and initSystemIfNeeded is then relied on to fill system again. The
 * outcome reaches the page through evaluateCallback as JSON carrying success and either counts or
 * an error message.
 */
package app.bridge;

import kotlin.ranges.RangesKt;
import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
public final class CopyNodesAsync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String callbackId;
    public final String paramsJson;
    public final AndroidMemoryManager manager;

    public CopyNodesAsync(AndroidMemoryManager manager, String paramsJson, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.paramsJson = paramsJson;
        this.manager = manager;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CopyNodesAsync(this.manager, this.paramsJson, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CopyNodesAsync) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * previousSlot is captured before any switching so that both the success path and the error
     * path can restore it.
     */
    private Object respond(Object result) throws JSONException {
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        String callbackId = this.callbackId;
        int previousSlot = this.manager.currentSlot;
        try {
            JSONObject params = new JSONObject(this.paramsJson);
            JSONArray nodeIds = params.optJSONArray("nodeIds");
            if (nodeIds == null) {
                nodeIds = new JSONArray();
            }
            // sourceSlotId falls back to the slot open now; targetSlotId falls back to 0, which
            // the next check rejects. Example: currentSlot 2 with
            // {"nodeIds":["a","b"],"targetSlotId":3} copies a and b from slot 2 to slot 3.
            int sourceSlot = params.optInt("sourceSlotId", this.manager.currentSlot);
            int targetSlot = params.optInt("targetSlotId", 0);
            if (nodeIds.length() == 0 || targetSlot <= 0) {
                throw new IllegalArgumentException("缺少必要参数 (nodeIds, targetSlotId)");
            }
            if (sourceSlot == targetSlot) {
                throw new IllegalArgumentException("不能复制到同一存档");
            }
            IntRange range = RangesKt.until(0, nodeIds.length());
            ArrayList<String> idList = new ArrayList<>(nodeIds.length());
            IntIterator it = range.iterator();
            while (it.hasNext()) {
                idList.add(nodeIds.getString(it.nextInt()));
            }
            // The switch is skipped when the source is already open, so the read reuses the live
            // system instead of reopening it.
            if (this.manager.currentSlot != sourceSlot) {
                MemorySystem previousSystem = this.manager.system;
                if (previousSystem != null) {
                    previousSystem.destroy();
                }
                this.manager.system = null;
                this.manager.currentSlot = sourceSlot;
            }
            AndroidMemoryManager.initSystemIfNeeded(this.manager);
            MemorySystem sourceSystem = this.manager.system;
            Intrinsics.checkNotNull(sourceSystem);
            List<FullNode> fullNodes = sourceSystem.getFullNodes(idList);
            FileLogger.INSTANCE.info("AndroidMemoryManager", "从 slot" + sourceSlot + " 读取 " + fullNodes.size() + " 个完整节点");
            // The source system is closed right after the read; the nodes are held in memory and
            // carried over into the target slot.
            MemorySystem openSourceSystem = this.manager.system;
            if (openSourceSystem != null) {
                openSourceSystem.destroy();
            }
            this.manager.system = null;
            this.manager.currentSlot = targetSlot;
            AndroidMemoryManager.initSystemIfNeeded(this.manager);
            List<FullNode> list = fullNodes;
            // If the dedup block fails before its assignments, duplicates stays 0 and list stays
            // the full node list.
            int duplicates = 0;
            try {
                MemorySystem targetSystem = this.manager.system;
                Intrinsics.checkNotNull(targetSystem);
                // Existing contents go into a HashSet, so each incoming node is matched by its
                // exact content string, not by its id.
                List<LightNode> nodes = targetSystem.listNodes(0, 100000, null, null).getNodes();
                ArrayList existingContents = new ArrayList(nodes.size());
                Iterator<LightNode> it2 = nodes.iterator();
                while (it2.hasNext()) {
                    existingContents.add(((LightNode) it2.next()).getContent());
                }
                HashSet existingSet = new HashSet(existingContents.size());
                CollectionsKt.toCollection(existingContents, existingSet);
                int size = fullNodes.size();
                ArrayList uniqueNodes = new ArrayList();
                // Only contents already present in the target are filtered out; two incoming nodes
                // with the same content both pass. Example: 5 read and 2 already present gives 3
                // imported and duplicates 2.
                for (Object node : fullNodes) {
                    if (!existingSet.contains(((FullNode) node).getContent())) {
                        uniqueNodes.add(node);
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
            // importNodes is skipped when every node was a duplicate, leaving copied at 0 while
            // success is still reported.
            if (!list.isEmpty()) {
                MemorySystem targetSystem = this.manager.system;
                Intrinsics.checkNotNull(targetSystem);
                copied = targetSystem.importNodes(list);
            }
            // copied is logged as unsigned text but goes into the response as the plain int.
            FileLogger.INSTANCE.info("AndroidMemoryManager", "成功导入 " + Integer.toUnsignedString(copied) + " 个节点到 slot" + targetSlot);
            MemorySystem openTargetSystem = this.manager.system;
            if (openTargetSystem != null) {
                openTargetSystem.destroy();
            }
            this.manager.system = null;
            this.manager.currentSlot = previousSlot;
            // The previous slot is reopened only when it is 1 or above; otherwise the manager is
            // left with no system open.
            if (previousSlot >= 1) {
                AndroidMemoryManager.initSystemIfNeeded(this.manager);
            }
            // Success reply shape: {"success":true,"data":{"copied":n,"duplicates":d}}.
            JSONObject response = new JSONObject();
            response.put("success", true);
            JSONObject data = new JSONObject();
            data.put("copied", copied);
            data.put("duplicates", duplicates);
            response.put("data", data);
            String responseJson = response.toString();
            Intrinsics.checkNotNullExpressionValue(responseJson, "JSONObject().apply {\n   …             }.toString()");
            boolean hasCallback = this.callbackId.length() > 0;
            if (hasCallback) {
                this.manager.evaluateCallback(this.callbackId, responseJson, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "copyNodesToSlotAsync 失败", e);
            // Whichever slot was open when the failure hit is closed and previousSlot reopened;
            // any error here is swallowed so that the failure reply below is still sent.
            try {
                MemorySystem openSystem = this.manager.system;
                if (openSystem != null) {
                    openSystem.destroy();
                }
                this.manager.system = null;
                this.manager.currentSlot = previousSlot;
                AndroidMemoryManager.initSystemIfNeeded(this.manager);
            } catch (Exception unused) {
            }
            boolean hasCallback = callbackId.length() > 0;
            if (hasCallback) {
                JSONObject error = new JSONObject();
                error.put("success", false);
                error.put("error", e.getMessage());
                String errorJson = error.toString();
                Intrinsics.checkNotNullExpressionValue(errorJson, "JSONObject().apply { put…, e.message) }.toString()");
                this.manager.evaluateCallback(callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
