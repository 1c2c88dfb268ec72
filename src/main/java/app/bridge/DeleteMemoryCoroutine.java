package app.bridge;

import uniffi.memory_uniffi.MemorySystem;

/**
 * Deletes one memory node and reports {"success":…} through evaluateCallback. Any exception is
 * turned into a failure response rather than propagated.
 */
public final class DeleteMemoryCoroutine extends d5.g_2 implements k5.p {
   public final AndroidMemoryManager memoryManager;
   public final String nodeId;
   public final String callbackId;

   public DeleteMemoryCoroutine(AndroidMemoryManager memoryManager, String nodeId, String callbackId, b5.e_2 completion) {
      super(2, completion);
      this.memoryManager = memoryManager;
      this.nodeId = nodeId;
      this.callbackId = callbackId;
   }

   @Override
   public final b5.e_2 a(Object value, b5.e_2 completion) {
      return new DeleteMemoryCoroutine(this.memoryManager, this.nodeId, this.callbackId, completion);
   }

   @Override
   public final Object c(Object result) {
      c5.a_2 suspended = c5.a_2.COROUTINE_SUSPENDED;
      b3.a_2.J0(result);

      try {
         // The memory system must be initialized before system is read.
         AndroidMemoryManager.ensureSystemInitialized(this.memoryManager);
         MemorySystem system = this.memoryManager.system;
         y3.b_2.C(system);
         system.deleteNode(this.nodeId);
         q6.c_2 response = new q6.c_2();
         response.w("success", true);
         String responseText = response.toString();
         y3.b_2.E(responseText, "JSONObject().apply { put…cess\", true) }.toString()");
         boolean hasCallback;
         // An empty callbackId means nothing is reported on success or on failure.
         if (this.callbackId.length() > 0) {
            hasCallback = true;
         } else {
            hasCallback = false;
         }

         if (hasCallback) {
            this.memoryManager.evaluateCallback(this.callbackId, responseText, true);
         }
      } catch (Exception e) {
         FileLogger.INSTANCE.error("AndroidMemoryManager", "deleteMemoryAsync \u5931\u8d25", e);
         q6.c_2 errorResponse = new q6.c_2();
         errorResponse.w("success", false);
         // e.getMessage() can be null.
         errorResponse.v(e.getMessage(), "error");
         String errorText = errorResponse.toString();
         y3.b_2.E(errorText, "JSONObject().apply { put…, e.message) }.toString()");
         boolean hasCallback;
         if (this.callbackId.length() > 0) {
            hasCallback = true;
         } else {
            hasCallback = false;
         }

         if (hasCallback) {
            this.memoryManager.evaluateCallback(this.callbackId, errorText, false);
         }
      }

      return w4.k_2.a;
   }

   @Override
   public final Object e(Object scope, Object completion) {
      // Builds a fresh instance for this scope and completion, then runs its body directly.
      DeleteMemoryCoroutine coroutine = (DeleteMemoryCoroutine)this.a((s5.s_2)scope, (b5.e_2)completion);
      w4.k_2 unit = w4.k_2.a;
      coroutine.c(unit);
      return unit;
   }
}
