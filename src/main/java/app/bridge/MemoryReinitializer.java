package app.bridge;

import uniffi.memory_uniffi.MemorySystem;

import common.CommonUtils;
import coroutine.context.Continuation;
import coroutine.impl.SuspendLambdaBase;
import coroutine.intrinsics.SuspendState;
import coroutine.scope.Scope;
import functions.TwoArgFunction;
import json.JsonObject;
import security.Unit;

/**
 * Destroys the current memory system, initializes a new one and reports the result to a JS callback.
 */
public final class MemoryReinitializer extends SuspendLambdaBase implements TwoArgFunction {

        public final AndroidMemoryManager manager;

        public final String $callbackName;

        public MemoryReinitializer(AndroidMemoryManager manager, String callbackName, Continuation completion) {
            super(2, completion);
            this.manager = manager;
            $callbackName = callbackName;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new MemoryReinitializer(manager, $callbackName, completion);
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            // invokeSuspend never suspends, so its result is discarded and Unit is returned
            // directly.
            MemoryReinitializer reinitializer = (MemoryReinitializer) create((Scope) scope, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            reinitializer.invokeSuspend(unit);
            return unit;
        }

        @Override
        public final Object invokeSuspend(Object result) {
            SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
            CommonUtils.throwOnFailure(result);

            try {
                // If destroy throws, the field keeps the old instance and no new system is
                // created. The catch then reports the error.
                MemorySystem system = manager.system;
                if (system != null) {
                    system.destroy();
                }

                // The field is cleared before re-initialization, so if initialization throws, no
                // reference to the destroyed system remains.
                manager.system = null;
                AndroidMemoryManager.ensureSystemInitialized(manager);
                JsonObject json = new JsonObject();
                json.putBoolean("success", true);
                String payload = json.toString();
                // With an empty callback name, success goes unreported and failure is only logged.
                if ($callbackName.length() > 0) {
                    manager.evaluateCallback($callbackName, payload, true);
                }
            } catch (Exception e) {
                FileLogger.INSTANCE.error("AndroidMemoryManager", "reinitializeAsync 失败", e);
                if ($callbackName.length() > 0) {
                    JsonObject json = new JsonObject();
                    json.putValue(e.getMessage(), "error");
                    String payload = json.toString();
                    manager.evaluateCallback($callbackName, payload, false);
                }
            }

            return Unit.INSTANCE;
        }
    }
