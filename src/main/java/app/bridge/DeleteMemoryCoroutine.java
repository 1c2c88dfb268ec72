/*
 * Deletes one memory node through the manager's MemorySystem and reports the outcome to a script
 * callback as a JSON string. invoke builds a fresh copy through create and runs invokeSuspend
 * once. respond does all the work without suspending, so it returns Unit directly. Success and
 * failure both go through evaluateCallback with the same callbackId, a true or false flag, and a
 * payload such as {"success":true} or {"success":false,"error":...}. An empty callbackId
 * suppresses the callback on both paths.
 */
package app.bridge;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

import uniffi.memory_uniffi.MemorySystem;

public final class DeleteMemoryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AndroidMemoryManager memoryManager;
   public final String nodeId;
   public final String callbackId;

   public DeleteMemoryCoroutine(AndroidMemoryManager memoryManager, String nodeId, String callbackId, Continuation completion) {
      super(2, completion);
      this.memoryManager = memoryManager;
      this.nodeId = nodeId;
      this.callbackId = callbackId;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DeleteMemoryCoroutine(this.memoryManager, this.nodeId, this.callbackId, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
       // JSONObject.put declares the checked JSONException, so it is wrapped here. The catch in
       // respond covers only its own try block, so a JSON error raised while building the error
       // reply reaches this point.
       try {
           return respond(result);
       } catch (JSONException e) {
           throw new IllegalStateException(e);
       }
   }

   private Object respond(Object result) throws JSONException {
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure(result);

      try {
         // system is read only after initialisation. If initialisation leaves it null,
         // checkNotNull throws, and that exception lands in the catch below as an ordinary error
         // reply.
         AndroidMemoryManager.initSystemIfNeeded(this.memoryManager);
         MemorySystem system = this.memoryManager.system;
         Intrinsics.checkNotNull(system);
         system.deleteNode(this.nodeId);
         JSONObject response = new JSONObject();
         response.put("success", true);
         String responseText = response.toString();
         Intrinsics.checkNotNullExpressionValue(responseText, "JSONObject().apply { put…cess\", true) }.toString()");
         boolean hasCallback;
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
         JSONObject errorResponse = new JSONObject();
         errorResponse.put("success", false);
         // e.getMessage() can be null, and org.json's put with a null value removes the key, so
         // the payload may carry only success:false.
         errorResponse.put("error", e.getMessage());
         String errorText = errorResponse.toString();
         Intrinsics.checkNotNullExpressionValue(errorText, "JSONObject().apply { put…, e.message) }.toString()");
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

      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // The value of invokeSuspend is dropped and Unit is returned. respond never returns the
      // suspended marker, so no pending result is lost.
      DeleteMemoryCoroutine coroutine = (DeleteMemoryCoroutine)create((CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }
}
