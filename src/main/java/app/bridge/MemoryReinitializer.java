/*
 * Runs as a coroutine body that tears down the manager's current memory system and builds a new
 * one. It reports {"success":true} or an error object to a named JavaScript callback. create
 * copies the manager and callback name into a fresh instance, invoke runs it immediately, and
 * respond performs destroy, clear and initialize in that order. Failures are logged, and, when a
 * callback name is given, sent back with a false flag.
 */
package app.bridge;

import uniffi.memory_uniffi.MemorySystem;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Destroys the current memory system, initializes a new one and reports the result to a JS callback.
 */
public final class MemoryReinitializer extends SuspendLambda implements Function2<Object, Object, Object> {

        public final AndroidMemoryManager manager;

        public final String callbackName;

        public MemoryReinitializer(AndroidMemoryManager manager, String callbackName, Continuation completion) {
            super(2, completion);
            this.manager = manager;
            this.callbackName = callbackName;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new MemoryReinitializer(manager, callbackName, completion);
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            // The value returned by invokeSuspend is discarded, and Unit is returned in every
            // case.
            MemoryReinitializer reinitializer = (MemoryReinitializer) create((CoroutineScope) scope, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            reinitializer.invokeSuspend(unit);
            return unit;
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
            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // A failed resume result is rethrown here, before the system is touched.
            ResultKt.throwOnFailure(result);

            try {
                MemorySystem system = manager.system;
                if (system != null) {
                    system.destroy();
                }

                // Clearing the field after destroy means manager.system no longer points at the
                // destroyed instance, even if initialization below throws.
                manager.system = null;
                AndroidMemoryManager.initSystemIfNeeded(manager);
                JSONObject json = new JSONObject();
                json.put("success", true);
                String payload = json.toString();
                // The success payload is built even with no callback name; it is only delivered
                // when the name is non-empty.
                if (callbackName.length() > 0) {
                    manager.evaluateCallback(callbackName, payload, true);
                }
            } catch (Exception e) {
                // Any exception from destroy or initialization is reported here. A null message
                // makes JSONObject.put drop the key, so the payload becomes an empty object.
                FileLogger.INSTANCE.error("AndroidMemoryManager", "reinitializeAsync 失败", e);
                if (callbackName.length() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("error", e.getMessage());
                    String payload = json.toString();
                    manager.evaluateCallback(callbackName, payload, false);
                }
            }

            return Unit.INSTANCE;
        }
    }
