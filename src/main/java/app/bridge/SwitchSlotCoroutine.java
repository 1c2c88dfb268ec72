/*
 * A coroutine body behind the page's slot switch. respond validates the slot number, then swaps
 * the manager's current slot and drops its memory system under the manager's lock. After that,
 * initSystemIfNeeded runs for the slot that is now current, and the page is told
 * {"success":true,"slot":n}. An invalid slot or any other failure becomes a success:false reply
 * with the message.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;
import uniffi.memory_uniffi.MemorySystem;

/**
 * Makes the page's save slot the current one: on a change the open memory system is destroyed,
 * then the system of the new slot is initialized, and the page callback hears the slot.
 */
public final class SwitchSlotCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AndroidMemoryManager manager;
    public final String slotId;
    public final String callbackId;

    public SwitchSlotCoroutine(AndroidMemoryManager manager, String slotId, String callbackId, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.slotId = slotId;
        this.callbackId = callbackId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SwitchSlotCoroutine(manager, slotId, callbackId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SwitchSlotCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return respond(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object respond(Object result) throws JSONException {
        ResultKt.throwOnFailure(result);
        try {
            // toIntOrNull returns null for text like "abc" or "2.5". Together with the check
            // below, only whole numbers of 1 or more pass; "0", "-1" and a null slotId end in the
            // failure reply.
            Integer parsed = slotId != null ? StringsKt.toIntOrNull(slotId) : null;
            if (parsed == null || parsed < 1) {
                throw new IllegalArgumentException("无效槽位: " + slotId);
            }
            int slot = parsed;
            // Holding the manager's lock makes the comparison, destroy and swap one step for any
            // other code that also synchronizes on the manager.
            synchronized (manager) {
                // Requesting the slot that is already current skips the destroy, so the open
                // system is kept and the call only makes sure it is initialized.
                if (slot != manager.currentSlot) {
                    FileLogger.INSTANCE.info("AndroidMemoryManager", "切换槽位 slot" + manager.currentSlot + " → slot" + slot);
                    MemorySystem old = manager.system;
                    if (old != null) {
                        // The old slot's system is destroyed before currentSlot changes, so it is
                        // never paired with the new slot number.
                        old.destroy();
                    }
                    manager.system = null;
                    manager.currentSlot = slot;
                }
            }
            // Runs after the lock is released, once currentSlot already names the new slot.
            AndroidMemoryManager.initSystemIfNeeded(manager);
            JSONObject json = new JSONObject();
            json.put("success", true);
            json.put("slot", slot);
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json.toString(), true);
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("AndroidMemoryManager", "switchSlotAsync 失败", e);
            JSONObject json = new JSONObject();
            json.put("success", false);
            json.put("error", e.getMessage());
            if (callbackId.length() > 0) {
                manager.evaluateCallback(callbackId, json.toString(), false);
            }
        }
        return Unit.INSTANCE;
    }
}
