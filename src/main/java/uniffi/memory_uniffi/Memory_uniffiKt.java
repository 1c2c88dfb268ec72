/*
 * Shared runtime helpers for calling into the native memory_uniffi library through JNA.
 * findLibraryName picks the library to load, and the contract-version and checksum checks reject a
 * native build that does not match these bindings. Each native call fills a UniffiRustCallStatus,
 * which uniffiCheckCallStatus turns into a normal return, an error lifted by the given handler, or
 * an InternalException. use handles disposal, uniffiTraitInterfaceCall reports Java-side failures
 * through a status, and create chooses the cleaner implementation.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Library;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Memory_uniffiKt {
    /**
     * Status codes stored in UniffiRustCallStatus.code; uniffiTraitInterfaceCall below writes
     * UNIFFI_CALL_UNEXPECTED_ERROR when the Java call fails.
     */
    public static final byte UNIFFI_CALL_ERROR = 1;
    public static final byte UNIFFI_CALL_SUCCESS = 0;
    public static final byte UNIFFI_CALL_UNEXPECTED_ERROR = 2;

    /**
     * The system property wins when set, so
     * uniffi.component.memory_uniffi.libraryOverride=custom_mem yields "custom_mem". Without it
     * the result is "memory_uniffi", whatever componentName is.
     */
    static final synchronized String findLibraryName(String componentName) {
        String libOverride = System.getProperty("uniffi.component." + componentName + ".libraryOverride");
        if (libOverride != null) {
            return libOverride;
        }
        return "memory_uniffi";
    }

    // Stub of an inline function with a reified type parameter; it cannot be called directly.
    private static final <Lib extends Library> Lib loadIndirect(String componentName) {
        Memory_uniffiKt.findLibraryName(componentName);
        throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    /**
     * Must run after the native call has filled status. An error status lifts error_buf through
     * the handler. A panic becomes an InternalException, and any other code becomes an
     * InternalException naming that code.
     */
    static final <E extends Exception> void uniffiCheckCallStatus(UniffiRustCallStatusErrorHandler<E> errorHandler, UniffiRustCallStatus status) {
        try {
            if (status.isSuccess()) {
                return;
            }
            if (status.isError()) {
                throw errorHandler.lift(status.error_buf);
            }
            if (status.isPanic()) {
                // A panic with an empty buffer gets the fixed "Rust panic" message instead of a
                // string decoded from zero bytes.
                if (status.error_buf.len > 0) {
                    throw new InternalException(FfiConverterString.INSTANCE.lift(status.error_buf));
                }
                throw new InternalException("Rust panic");
            }
            throw new InternalException("Unknown rust call status: " + status.code);
        } catch (Throwable throwable) {
            throw Memory_uniffiKt.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * Creates a fresh status, lets the callback make the native call with it, checks the status,
     * and only then returns the callback's result as an unchecked cast to U.
     */
    private static final <U, E extends Exception> U uniffiRustCallWithError(UniffiRustCallStatusErrorHandler<E> errorHandler, Function1 callback) {
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        Object returnValue = callback.invoke(_status);
        Memory_uniffiKt.uniffiCheckCallStatus(errorHandler, _status);
        return (U)returnValue;
    }

    /**
     * Same sequence as above, with UniffiNullRustCallStatusErrorHandler as the handler.
     */
    private static final <U> U uniffiRustCall(Function1 callback) {
        UniffiNullRustCallStatusErrorHandler errorHandler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        Object returnValue = callback.invoke(_status);
        Memory_uniffiKt.uniffiCheckCallStatus(errorHandler, _status);
        return (U)returnValue;
    }

    /**
     * Throws if the native library reports a contract version other than 26, so a mismatched build
     * fails before any API call is made.
     */
    static final void uniffiCheckContractApiVersion(UniffiLib lib) {
        if (26 != lib.ffi_memory_uniffi_uniffi_contract_version()) {
            throw new RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project");
        }
    }

    /**
     * Compares the checksum reported by each native entry point with the value these bindings
     * expect. The checks cover init_runtime, each of the 19 MemorySystem methods and the
     * constructor. The first mismatch throws, so later checks do not run.
     */
    static final void uniffiCheckApiChecksums(UniffiLib lib) {
        if (lib.uniffi_memory_uniffi_checksum_func_init_runtime() != -26594) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_clear_all() != -27820) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_delete_node() != -10324) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_flush() != 19173) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_get_db_path() != -22344) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_get_full_nodes() != -19495) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_get_node_edges() != -3609) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_get_stats() != 7486) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_import_nodes() != -14371) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_initialize() != -22905) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_is_initialized() != 17734) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_list_db_files() != 5810) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_list_nodes() != -8057) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_mark_custom_memory() != 18993) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_query() != 27300) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_reinitialize() != -16352) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_save() != 14295) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_set_auth_token() != -27583) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_set_server_url() != 22207) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_method_memorysystem_unmark_custom_memory() != 28802) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
        if (lib.uniffi_memory_uniffi_checksum_constructor_memorysystem_new() != 5036) {
            throw new RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
    }

    /**
     * Runs native init_runtime through the UniffiLib singleton, then checks its status with the
     * null handler, so a panic comes back as InternalException; nothing is returned.
     */
    public static final void initRuntime() {
        UniffiNullRustCallStatusErrorHandler errorHandler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_memory_uniffi_fn_func_init_runtime(_status);
        Memory_uniffiKt.uniffiCheckCallStatus(errorHandler, _status);
    }

    /**
     * Returns block's result, and the finally then calls destroy even when block throws. A failure
     * in destroy is swallowed, so it cannot replace the block's result or exception. A null
     * disposable is handed to block and is simply not destroyed.
     */
    public static final <T extends Disposable, R> R use(T disposable, Function1 block) {
        try {
            return (R)block.invoke(disposable);
        }
        finally {
            if (disposable != null) {
                try {
                    disposable.destroy();
                }
                catch (Throwable throwable) {
                    // errors while destroying are ignored
                }
            }
        }
    }

    /**
     * Reports the outcome of a Java-side call through callStatus instead of by throwing:
     * makeCall's result goes to writeReturn, and a failure in either call sets the status. On
     * success the status is not written here.
     */
    public static final <T> void uniffiTraitInterfaceCall(UniffiRustCallStatus callStatus, Function0 makeCall, Function1 writeReturn) {
        try {
            writeReturn.invoke(makeCall.invoke());
        }
        catch (Exception e) {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR;
            // The message is e.toString(), the class name followed by the message, for example
            // "java.lang.IllegalStateException: closed".
            callStatus.error_buf = FfiConverterString.INSTANCE.lower(e.toString());
        }
    }

    // Stub of an inline function with a reified type parameter; any failure cannot be handled here.
    public static final <T, E extends Throwable> void uniffiTraitInterfaceCallWithError(UniffiRustCallStatus callStatus, Function0 makeCall, Function1 writeReturn, Function1 lowerError) {
        try {
            writeReturn.invoke(makeCall.invoke());
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
        }
    }

    /**
     * Probes for java.lang.ref.Cleaner, which exists from Java 9 on. JavaLangRefCleaner is used
     * when the class loads, and UniffiJnaCleaner is used when it is absent.
     */
    static final UniffiCleaner create(UniffiCleaner.Companion companion) {
        UniffiCleaner uniffiCleaner;
        try {
            Class.forName("java.lang.ref.Cleaner");
            uniffiCleaner = new JavaLangRefCleaner();
        }
        catch (ClassNotFoundException e) {
            uniffiCleaner = new UniffiJnaCleaner();
        }
        return uniffiCleaner;
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
