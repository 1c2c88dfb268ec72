/*
 * Declares the JNA binding to the native memory_uniffi library and hands out one lazily loaded
 * instance through Companion.getINSTANCE. The first access loads the library, checks its contract
 * version and then the API checksums, and only then returns it, so foreign calls go through a
 * checked handle. The declared functions fall into four groups: a poll, cancel, free and complete
 * set for each future result type, RustBuffer helpers, per-function checksum getters, and the
 * MemorySystem object's constructor, clone, free and methods. Most calls take a
 * UniffiRustCallStatus as their last argument, which the native side fills with a status code and
 * error buffer.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extending Library lets Native.load build a proxy whose methods map by name to the library's
 * exported symbols, so each method name must match its native symbol exactly.
 */
public interface UniffiLib extends Library {
    public static final Companion Companion = new Companion();

    /**
     * Holds the library and cleaner lazies as statics, so both are shared by every Companion
     * object.
     */
    public static final class Companion {
        static final Companion INSTANCE = new Companion();
        // Loads the native library once and verifies its contract version and checksums.
        private static final Lazy lazyInstance = LazyKt.lazy(new Function0() {
            @Override
            public final UniffiLib invoke() {
                // findLibraryName resolves the name to load from the base name memory_uniffi, and
                // Native.load binds that library to this interface.
                UniffiLib lib = Native.load(Memory_uniffiKt.findLibraryName("memory_uniffi"), UniffiLib.class);
                Intrinsics.checkNotNullExpressionValue(lib, "load<Lib>(findLibraryNam\u2026ntName), Lib::class.java)");
                // The contract version is checked before the checksums so a library built against
                // a different calling contract is rejected first; if either check throws, the lazy
                // stores no value and the next access attempts the load again.
                Memory_uniffiKt.uniffiCheckContractApiVersion(lib);
                Memory_uniffiKt.uniffiCheckApiChecksums(lib);
                return lib;
            }
        });
        /**
         * Built by Memory_uniffiKt.create from UniffiCleaner.COMPANION on the first getCLEANER
         * call, independent of whether the library has been loaded.
         */
        private static final Lazy lazyCleaner = LazyKt.lazy(new Function0() {
            @Override
            public final UniffiCleaner invoke() {
                return Memory_uniffiKt.create(UniffiCleaner.COMPANION);
            }
        });

        private Companion() {
        }

        /**
         * The first call triggers the load and checks in lazyInstance, so any load or check
         * failure surfaces here.
         */
        public final UniffiLib getINSTANCE() {
            return (UniffiLib) lazyInstance.getValue();
        }

        public final UniffiCleaner getCLEANER() {
            return (UniffiCleaner) lazyCleaner.getValue();
        }
    }

    /**
     * Returns the contract version that uniffiCheckContractApiVersion reads during the first load.
     */
    int ffi_memory_uniffi_uniffi_contract_version();

    /**
     * Each future result type has four calls on the same handle: poll registers the continuation
     * callback with callbackData, complete returns the result and fills the status, cancel asks
     * the future to stop, and free releases the handle, after which the handle must not be used.
     */
    void ffi_memory_uniffi_rust_future_poll_u8(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_u8(long handle);

    void ffi_memory_uniffi_rust_future_free_u8(long handle);

    /**
     * Unsigned results travel in the signed Java type of the same width, so u8 arrives as a byte
     * whose bits must be read as unsigned; 255 comes back as -1.
     */
    byte ffi_memory_uniffi_rust_future_complete_u8(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_i8(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_i8(long handle);

    void ffi_memory_uniffi_rust_future_free_i8(long handle);

    byte ffi_memory_uniffi_rust_future_complete_i8(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_u16(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_u16(long handle);

    void ffi_memory_uniffi_rust_future_free_u16(long handle);

    /**
     * u16 uses short, so 65535 arrives as -1.
     */
    short ffi_memory_uniffi_rust_future_complete_u16(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_i16(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_i16(long handle);

    void ffi_memory_uniffi_rust_future_free_i16(long handle);

    short ffi_memory_uniffi_rust_future_complete_i16(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_u32(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_u32(long handle);

    void ffi_memory_uniffi_rust_future_free_u32(long handle);

    /**
     * u32 uses int; values above Integer.MAX_VALUE arrive negative.
     */
    int ffi_memory_uniffi_rust_future_complete_u32(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_i32(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_i32(long handle);

    void ffi_memory_uniffi_rust_future_free_i32(long handle);

    int ffi_memory_uniffi_rust_future_complete_i32(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_u64(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_u64(long handle);

    void ffi_memory_uniffi_rust_future_free_u64(long handle);

    /**
     * u64 uses long, with the same signed reading above Long.MAX_VALUE.
     */
    long ffi_memory_uniffi_rust_future_complete_u64(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_i64(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_i64(long handle);

    void ffi_memory_uniffi_rust_future_free_i64(long handle);

    long ffi_memory_uniffi_rust_future_complete_i64(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_f32(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_f32(long handle);

    void ffi_memory_uniffi_rust_future_free_f32(long handle);

    float ffi_memory_uniffi_rust_future_complete_f32(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_f64(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_f64(long handle);

    void ffi_memory_uniffi_rust_future_free_f64(long handle);

    double ffi_memory_uniffi_rust_future_complete_f64(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_pointer(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_pointer(long handle);

    void ffi_memory_uniffi_rust_future_free_pointer(long handle);

    /**
     * Returns a raw Pointer to a native object.
     */
    Pointer ffi_memory_uniffi_rust_future_complete_pointer(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_rust_buffer(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_rust_buffer(long handle);

    void ffi_memory_uniffi_rust_future_free_rust_buffer(long handle);

    /**
     * The returned RustBuffer holds a serialized result that stays native memory until it is
     * freed.
     */
    RustBuffer.ByValue ffi_memory_uniffi_rust_future_complete_rust_buffer(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rust_future_poll_void(long handle, UniffiRustFutureContinuationCallback callback, long callbackData);

    void ffi_memory_uniffi_rust_future_cancel_void(long handle);

    void ffi_memory_uniffi_rust_future_free_void(long handle);

    /**
     * No value comes back; success or failure is reported only through the status argument.
     */
    void ffi_memory_uniffi_rust_future_complete_void(long handle, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * Allocates a native buffer of size bytes, which the caller later releases with
     * rustbuffer_free.
     */
    RustBuffer.ByValue ffi_memory_uniffi_rustbuffer_alloc(long size, UniffiRustCallStatus uniffiRustCallStatus);

    void ffi_memory_uniffi_rustbuffer_free(RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * Builds a RustBuffer from a foreign byte view passed by value.
     */
    RustBuffer.ByValue ffi_memory_uniffi_rustbuffer_from_bytes(ForeignBytes.ByValue bytes, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * Grows a buffer by at least additional bytes and returns the buffer to use from then on,
     * since the one passed in may have been moved.
     */
    RustBuffer.ByValue ffi_memory_uniffi_rustbuffer_reserve(RustBuffer.ByValue byValue, long additional, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * Each checksum getter returns a 16-bit value for one exported function, read by
     * uniffiCheckApiChecksums during the first load to detect bindings that no longer match the
     * library.
     */
    short uniffi_memory_uniffi_checksum_constructor_memorysystem_new();

    short uniffi_memory_uniffi_checksum_func_init_runtime();

    short uniffi_memory_uniffi_checksum_method_memorysystem_clear_all();

    short uniffi_memory_uniffi_checksum_method_memorysystem_delete_node();

    short uniffi_memory_uniffi_checksum_method_memorysystem_flush();

    short uniffi_memory_uniffi_checksum_method_memorysystem_get_db_path();

    short uniffi_memory_uniffi_checksum_method_memorysystem_get_full_nodes();

    short uniffi_memory_uniffi_checksum_method_memorysystem_get_node_edges();

    short uniffi_memory_uniffi_checksum_method_memorysystem_get_stats();

    short uniffi_memory_uniffi_checksum_method_memorysystem_import_nodes();

    short uniffi_memory_uniffi_checksum_method_memorysystem_initialize();

    short uniffi_memory_uniffi_checksum_method_memorysystem_is_initialized();

    short uniffi_memory_uniffi_checksum_method_memorysystem_list_db_files();

    short uniffi_memory_uniffi_checksum_method_memorysystem_list_nodes();

    short uniffi_memory_uniffi_checksum_method_memorysystem_mark_custom_memory();

    short uniffi_memory_uniffi_checksum_method_memorysystem_query();

    short uniffi_memory_uniffi_checksum_method_memorysystem_reinitialize();

    short uniffi_memory_uniffi_checksum_method_memorysystem_save();

    short uniffi_memory_uniffi_checksum_method_memorysystem_set_auth_token();

    short uniffi_memory_uniffi_checksum_method_memorysystem_set_server_url();

    short uniffi_memory_uniffi_checksum_method_memorysystem_unmark_custom_memory();

    /**
     * Returns another Pointer to the same MemorySystem object; pointers obtained here or from the
     * constructor are released with free_memorysystem.
     */
    Pointer uniffi_memory_uniffi_fn_clone_memorysystem(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * The argument RustBuffer carries the constructor's serialized parameters, and the returned
     * Pointer is the new object.
     */
    Pointer uniffi_memory_uniffi_fn_constructor_memorysystem_new(RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_free_memorysystem(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * A free function with no object pointer; its only result is the status.
     */
    void uniffi_memory_uniffi_fn_func_init_runtime(UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_clear_all(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * Methods take the object Pointer first, then serialized arguments as RustBuffers, then the
     * status.
     */
    void uniffi_memory_uniffi_fn_method_memorysystem_delete_node(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_flush(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_get_db_path(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_get_full_nodes(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_get_node_edges(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_get_stats(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * Returns its result directly as an int instead of a serialized buffer.
     */
    int uniffi_memory_uniffi_fn_method_memorysystem_import_nodes(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_initialize(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * The boolean result comes back as a byte that the caller converts to a boolean.
     */
    byte uniffi_memory_uniffi_fn_method_memorysystem_is_initialized(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_list_db_files(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    /**
     * offset and limit pass as plain ints, while nodeType and search are serialized in
     * RustBuffers.
     */
    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_list_nodes(Pointer pointer, int offset, int limit, RustBuffer.ByValue nodeType, RustBuffer.ByValue search, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_mark_custom_memory(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_query(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_reinitialize(Pointer pointer, UniffiRustCallStatus uniffiRustCallStatus);

    RustBuffer.ByValue uniffi_memory_uniffi_fn_method_memorysystem_save(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_set_auth_token(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_set_server_url(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);

    void uniffi_memory_uniffi_fn_method_memorysystem_unmark_custom_memory(Pointer pointer, RustBuffer.ByValue byValue, UniffiRustCallStatus uniffiRustCallStatus);
}
