/*
 * Wraps a native memory-store object held as a JNA pointer and exposes its operations as Java
 * methods. Each method converts its arguments with the FfiConverter singletons, calls the matching
 * function on the shared UniffiLib instance, checks the returned call status and converts the
 * result back into Java types. Lifetime is governed by callCounter: the constructor sets it to one
 * for the owner, each call raises it while the native call runs, and destroy() or close() drops
 * the owner's share. Whichever decrement brings it to zero runs the cleanable, whose
 * UniffiCleanAction frees the native object. Any call started after that throws
 * IllegalStateException.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Pointer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implements both Disposable's destroy() and AutoCloseable's close(), and close() simply
 * delegates, so try-with-resources and explicit destroy() give up the owner's share of the count
 * in the same single step.
 */
public class MemorySystem implements Disposable, AutoCloseable, MemorySystemInterface {
   /**
    * Stateless holder built through the marker constructor with null; nothing in this class reads
    * from it.
    */
   public static final MemorySystem.Companion Companion = new MemorySystem.Companion(null);
   /**
    * Handle to the native object; it is null only when built through the NoPointer constructor.
    * Methods never send it to a native method directly but send the copy returned by
    * uniffiClonePointer.
    */
   private final Pointer pointer;
   /**
    * Handle from the shared cleaner registration; every path that frees the native object in this
    * class goes through its clean() call.
    */
   private final UniffiCleaner.Cleanable cleanable;
   /**
    * Flipped once by destroy() so that calling destroy() or close() again does not release the
    * owner's count a second time; the call methods never read it.
    */
   private final AtomicBoolean wasDestroyed;
   // One count for the owner plus one per call in flight; the native object is freed when it reaches zero.
   private final AtomicLong callCounter;

   /**
    * Builds the native object first and then hands the pointer to the pointer constructor, so if
    * creation fails nothing is registered with the cleaner.
    */
   public MemorySystem(String dbPath) {
      this(createPointer(dbPath));
   }

   /**
    * dbPath goes through the optional-string converter, so null is accepted and sent as an absent
    * value.
    */
   private static Pointer createPointer(String dbPath) {
      MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
      UniffiRustCallStatus _status = new UniffiRustCallStatus();
      Pointer pointer = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_constructor_memorysystem_new(FfiConverterOptionalString.INSTANCE.lower(dbPath), _status);
      // The status is checked before the pointer is returned, so a failed native constructor
      // raises through the MemoryException handler rather than producing a wrapper around an
      // unusable pointer.
      Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
      return pointer;
   }

   public final Pointer getPointer() {
      return this.pointer;
   }

   public final UniffiCleaner.Cleanable getCleanable() {
      return this.cleanable;
   }

   /**
    * Takes over an existing native pointer; the wrapper then owns it, and the count starts at one
    * for that ownership.
    */
   public MemorySystem(Pointer pointer) {
      this.wasDestroyed = new AtomicBoolean(false);
      this.callCounter = new AtomicLong(1L);
      this.pointer = pointer;
      // The clean action captures only the pointer, not this object, so the registration holds no
      // reference back to the wrapper it will clean up.
      this.cleanable = UniffiLib.Companion.getCLEANER().register(this, new MemorySystem.UniffiCleanAction(pointer));
   }

   /**
    * Creates a wrapper with no native object; any call that needs a pointer fails in
    * uniffiClonePointer's null check, and the clean action does nothing.
    */
   public MemorySystem(NoPointer noPointer) {
      this.wasDestroyed = new AtomicBoolean(false);
      this.callCounter = new AtomicLong(1L);
      this.pointer = null;
      this.cleanable = UniffiLib.Companion.getCLEANER().register(this, new MemorySystem.UniffiCleanAction(null));
   }

   /**
    * Each public call below follows this pattern: reserve a count with a compare-and-set loop,
    * make the native call with a cloned pointer, release the count in finally, and convert the
    * result only after the release.
    */
   @Override
   public QueryResult query(QueryParams params) {
      while(true) {
         // Read the count, validate it, then try to raise it by one; if another thread changed it
         // in between, compareAndSet fails and the loop reads again.
         long current = this.callCounter.get();
         // Zero means the owner's share and every call's share have been released and the native
         // object has been freed, so the call must not proceed.
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         // Refuses to increment past the largest long, which would wrap the count to a negative
         // value and break the zero test.
         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         // Only a successful swap reserves a count. For example, with the owner alone the count
         // goes from 1 to 2, and the finally block brings it back to 1.
         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               // Obtains a fresh native clone for this one call; if cloning throws, the finally
               // block still releases the count.
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               // params is converted into the wire format, and the native reply arrives as a
               // RustBuffer passed by value.
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_query(pointer, FfiConverterTypeQueryParams.INSTANCE.lower(params), _status);
               // Errors reported in the status are mapped through MemoryException's handler before
               // any result is converted.
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               // If destroy() ran while this call was in flight, this decrement is the last one
               // and frees the native object here instead of in destroy().
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            // Conversion happens after the count is released because the returned buffer no longer
            // depends on the wrapper's native object.
            return FfiConverterTypeQueryResult.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public SaveResult save(List<Message> messages) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         // Reserves a count exactly as query does; the loop only exits by returning or by one of
         // the two exceptions.
         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_save(pointer, FfiConverterSequenceTypeMessage.INSTANCE.lower(messages), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            // Converted after the count is released, as in query.
            return FfiConverterTypeSaveResult.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public void initialize() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         // On success the method returns; if the native call fails, the exception leaves the loop
         // after finally has released the count.
         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_initialize(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public void reinitialize() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_reinitialize(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public MemoryStats getStats() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_get_stats(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterTypeMemoryStats.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public List<EdgeWithNodes> getNodeEdges(String nodeId) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_get_node_edges(pointer, FfiConverterString.INSTANCE.lower(nodeId), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterSequenceTypeEdgeWithNodes.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public List<FullNode> getFullNodes(List<String> nodeIds) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_get_full_nodes(pointer, FfiConverterSequenceString.INSTANCE.lower(nodeIds), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterSequenceTypeFullNode.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public List<String> listDbFiles() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_list_db_files(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterSequenceString.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public String getDbPath() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_get_db_path(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterString.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public ListNodesResult listNodes(int offset, int limit, String nodeType, String search) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            RustBuffer.ByValue _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               // offset and limit are Java ints lowered through the unsigned converter, so their
               // bits are read as unsigned; for example -1 arrives as 4294967295. nodeType and
               // search are optional, so null may be passed for either.
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_list_nodes(pointer, FfiConverterUInt.INSTANCE.lowerUInt(offset), FfiConverterUInt.INSTANCE.lowerUInt(limit), FfiConverterOptionalString.INSTANCE.lower(nodeType), FfiConverterOptionalString.INSTANCE.lower(search), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterTypeListNodesResult.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public void clearAll() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_clear_all(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public void flush() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_flush(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public boolean isInitialized() {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            byte _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_is_initialized(pointer, _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterBoolean.INSTANCE.lift(_result);
         }
      }
   }

   @Override
   public void setAuthToken(String token) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_set_auth_token(pointer, FfiConverterString.INSTANCE.lower(token), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public void setServerUrl(String url) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_set_server_url(pointer, FfiConverterString.INSTANCE.lower(url), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public int importNodes(List<FullNode> nodes) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            int _result;
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               _result = UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_import_nodes(pointer, FfiConverterSequenceTypeFullNode.INSTANCE.lower(nodes), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return FfiConverterUInt.INSTANCE.liftUInt(_result);
         }
      }
   }

   @Override
   public void markCustomMemory(String nodeId) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_mark_custom_memory(pointer, FfiConverterString.INSTANCE.lower(nodeId), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public void unmarkCustomMemory(String nodeId) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_unmark_custom_memory(pointer, FfiConverterString.INSTANCE.lower(nodeId), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   @Override
   public void deleteNode(String nodeId) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               Pointer pointer = this.uniffiClonePointer();
               MemoryException.ErrorHandler handler = MemoryException.ErrorHandler;
               UniffiRustCallStatus _status = new UniffiRustCallStatus();
               UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_method_memorysystem_delete_node(pointer, FfiConverterString.INSTANCE.lower(nodeId), _status);
               Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }

            return;
         }
      }
   }

   /**
    * Releases the owner's share of the count. For example, with no call running the count goes
    * from 1 to 0 and the object is freed here; with one call in flight it goes from 2 to 1 and
    * that call's finally block frees it. New calls are refused only once the count reaches zero,
    * so a call that starts while another is still running after destroy() still goes through.
    */
   @Override
   public void destroy() {
      // compareAndSet makes only the first destroy() take this branch, so the owner's share is
      // released once no matter how often destroy() or close() is called.
      if (this.wasDestroyed.compareAndSet(false, true)) {
         if (this.callCounter.decrementAndGet() == 0L) {
            this.cleanable.clean();
         }
      }

   }

   @Override
   public synchronized void close() {
      this.destroy();
   }

   /**
    * Gives block a cloned pointer while holding a count, so the native object cannot be freed
    * while block runs. Whatever block returns is cast unchecked to R, and if block throws, the
    * count is still released.
    */
   public final <R> R callWithPointer(Function1 block) {
      while(true) {
         long current = this.callCounter.get();
         if (current == 0L) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " object has already been destroyed"));
         }

         if (current == Long.MAX_VALUE) {
            throw new IllegalStateException(MemoryUtil.simpleNameWith(this, " call counter would overflow"));
         }

         if (this.callCounter.compareAndSet(current, current + 1L)) {
            try {
               // Returning from inside try still runs finally, so the count is released before the
               // value reaches the caller.
               return (R)block.invoke(this.uniffiClonePointer());
            } finally {
               if (this.callCounter.decrementAndGet() == 0L) {
                  this.cleanable.clean();
               }
            }
         }
      }
   }

   /**
    * Asks the native side for a copy of the handle; the status is checked with the null handler
    * before the copy is returned.
    */
   public final Pointer uniffiClonePointer() {
      UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
      UniffiRustCallStatus _status = new UniffiRustCallStatus();
      UniffiLib lib = UniffiLib.Companion.getINSTANCE();
      Pointer pointer = this.pointer;
      // Throws NullPointerException for a wrapper built through the NoPointer constructor, before
      // any native function is called.
      Intrinsics.checkNotNull(pointer);
      Pointer clone = lib.uniffi_memory_uniffi_fn_clone_memorysystem(pointer, _status);
      Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
      return clone;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
         this();
      }
   }

   /**
    * Runnable handed to the cleaner; it keeps only the pointer so that it can free the native
    * object without referring to the wrapper.
    */
   public static final class UniffiCleanAction implements Runnable {
      private final Pointer pointer;

      public UniffiCleanAction(Pointer pointer) {
         this.pointer = pointer;
      }

      @Override
      public void run() {
         // A null pointer, from the NoPointer constructor, means there is nothing to free, so
         // running the action does nothing.
         if (this.pointer != null) {
            UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
            UniffiRustCallStatus _status = new UniffiRustCallStatus();
            // Frees the native object; the status is then checked with the null handler like the
            // clone call.
            UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_free_memorysystem(this.pointer, _status);
            Memory_uniffiKt.uniffiCheckCallStatus(handler, _status);
         }
      }
   }
}
