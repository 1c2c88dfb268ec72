/*
 * Error handler for calls that declare no error type: a CALL_ERROR there is unexpected, so the
 * error buffer is freed and a generic InternalException is returned.
 */
package uniffi.memory_uniffi;

import kotlin.jvm.internal.Intrinsics;

public final class UniffiNullRustCallStatusErrorHandler implements UniffiRustCallStatusErrorHandler<InternalException> {
    public static final UniffiNullRustCallStatusErrorHandler INSTANCE = new UniffiNullRustCallStatusErrorHandler();

    private UniffiNullRustCallStatusErrorHandler() {
    }

    @Override
    public InternalException lift(RustBuffer.ByValue error_buf) {
        Intrinsics.checkNotNullParameter(error_buf, "error_buf");
        RustBuffer.Companion.free(error_buf);
        return new InternalException("Unexpected CALL_ERROR");
    }
}
