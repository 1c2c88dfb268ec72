/*
 * JNA structure the native side fills after a call with a status code and an error buffer,
 * classified through isSuccess, isError and isPanic.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Structure;

import kotlin.jvm.internal.Intrinsics;

/**
 * FieldOrder fixes the native layout: code first, then error_buf.
 */
@Structure.FieldOrder({"code", "error_buf"})
public class UniffiRustCallStatus extends Structure {
    public static final Companion Companion = new Companion();
    public byte code;
    // Initialized so the structure has a buffer in place before any call writes to it.
    public RustBuffer.ByValue error_buf = new RustBuffer.ByValue();

    public static final class Companion {
        private Companion() {
        }

        public final UniffiRustCallStatus.ByValue create(byte code, RustBuffer.ByValue errorBuf) {
            Intrinsics.checkNotNullParameter(errorBuf, "errorBuf");
            UniffiRustCallStatus.ByValue value = new UniffiRustCallStatus.ByValue();
            value.code = code;
            value.error_buf = errorBuf;
            return value;
        }
    }

    public final boolean isSuccess() {
        return this.code == Memory_uniffiKt.UNIFFI_CALL_SUCCESS;
    }

    public final boolean isError() {
        return this.code == Memory_uniffiKt.UNIFFI_CALL_ERROR;
    }

    public final boolean isPanic() {
        return this.code == Memory_uniffiKt.UNIFFI_CALL_UNEXPECTED_ERROR;
    }

    // The ByValue subclass makes JNA pass the structure by value instead of by pointer.
    public static final class ByValue extends UniffiRustCallStatus implements Structure.ByValue {
    }
}
