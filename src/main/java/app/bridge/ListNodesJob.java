/*
 * Coroutine body that parses a page request as JSON and moves AndroidMemoryManager to the
 * requested memory slot. It then lists nodes through the manager's MemorySystem and replies
 * through evaluateCallback under the given id. create and invoke follow the SuspendLambda pattern:
 * each invoke builds a fresh copy and runs invokeSuspend once, with no suspension point. Success
 * and failure both reply as JSON with a success flag, and no reply is sent when callbackId is
 * empty.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uniffi.memory_uniffi.LightNode;
import uniffi.memory_uniffi.ListNodesResult;
import uniffi.memory_uniffi.MemorySystem;

/**
 * 按 JSON 参数列出记忆节点，并把结果以 JSON 回调给页面。
 */
public final class ListNodesJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String jsonText;
    public final AndroidMemoryManager memoryManager;
    public final String callbackId;

    public ListNodesJob(AndroidMemoryManager memoryManager, String jsonText, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.jsonText = jsonText;
        this.memoryManager = memoryManager;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ListNodesJob(this.memoryManager, this.jsonText, this.callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ListNodesJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            return respond(value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object value) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(this.jsonText);
            // slotId defaults to the current slot, and values below 1 are raised to 1, so slotId 0
            // or -3 both use slot 1.
            int slot = jsonObject.optInt("slotId", this.memoryManager.currentSlot);
            if (slot < 1) {
                slot = 1;
            }
            // On a slot change, the old system is destroyed and cleared and currentSlot is updated
            // before initSystemIfNeeded runs. The switch stays in place even if a later step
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
            // system is read again after this call. If it is still null, listNodes throws a
            // NullPointerException, which the catch below turns into an error reply.
            AndroidMemoryManager.initSystemIfNeeded(this.memoryManager);

            int offset = jsonObject.optInt("offset", 0);
            // Absent keys give offset 0 and limit 30. Both are passed on unchecked, and the reply
            // echoes the values found in ListNodesResult.
            int limit = jsonObject.optInt("limit", 30);
            String nodeTypeText = jsonObject.optString("nodeType", "");
            // An empty nodeType or search string is passed to listNodes as null.
            String nodeType = nodeTypeText.length() > 0 ? nodeTypeText : null;
            String searchText = jsonObject.optString("search", "");
            String search = searchText.length() > 0 ? searchText : null;
            MemorySystem system = this.memoryManager.system;
            ListNodesResult listNodesResult = system.listNodes(offset, limit, nodeType, search);

            JSONArray nodesArray = new JSONArray();
            for (LightNode node : listNodesResult.getNodes()) {
                JSONObject nodeJson = new JSONObject();
                nodeJson.put("id", node.getId());
                nodeJson.put("nodeType", node.getNodeType());
                nodeJson.put("content", node.getContent());
                // The cast picks JSONObject's double overload, since it has none for float.
                nodeJson.put("importance", (double) node.getImportance());
                String eventTime = node.getEventTime();
                // A node without an event time gets no eventTime key at all, rather than a null
                // value.
                if (eventTime != null) {
                    nodeJson.put("eventTime", eventTime);
                }
                nodeJson.put("createdAt", node.getCreatedAt());
                nodesArray.put(nodeJson);
            }

            JSONObject resultJson = new JSONObject();
            resultJson.put("success", true);
            JSONObject dataObject = new JSONObject();
            dataObject.put("nodes", nodesArray);
            dataObject.put("total", listNodesResult.getTotal());
            dataObject.put("offset", listNodesResult.getOffset());
            dataObject.put("limit", listNodesResult.getLimit());
            resultJson.put("data", dataObject);
            String finalResult = resultJson.toString();

            if (this.callbackId.length() > 0) {
                this.memoryManager.evaluateCallback(this.callbackId, finalResult, true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "listNodesAsync 失败", e);
            JSONObject errorObject = new JSONObject();
            errorObject.put("success", false);
            // A null message makes put drop the key, so the reply then carries only success=false.
            errorObject.put("error", e.getMessage());
            String errorJson = errorObject.toString();
            if (this.callbackId.length() > 0) {
                this.memoryManager.evaluateCallback(this.callbackId, errorJson, false);
            }
        }
        return Unit.INSTANCE;
    }
}
