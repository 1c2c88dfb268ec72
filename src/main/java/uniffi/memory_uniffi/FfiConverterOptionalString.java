/*
 * Carries a nullable String as a presence flag followed by the encoding from FfiConverterString. A
 * null String and an empty String are kept apart: only null skips the string encoding. RustBuffer
 * lift and lower pass this converter to FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterOptionalString implements FfiConverterRustBuffer<String> {
    public static final FfiConverterOptionalString INSTANCE = new FfiConverterOptionalString();

    private FfiConverterOptionalString() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the value.
    @Override
    public void write(String value, ByteBuffer buf) {
        if (value == null) {
            buf.put((byte) 0);
            return;
        }
        buf.put((byte) 1);
        // The string bytes are written by FfiConverterString right after the flag.
        FfiConverterString.INSTANCE.write(value, buf);
    }

    @Override
    public String read(ByteBuffer buf) {
        if (buf.get() == 0) {
            return null;
        }
        // Any nonzero flag counts as present, and FfiConverterString then reads the string.
        return FfiConverterString.INSTANCE.read(buf);
    }

    @Override
    public long allocationSize(String value) {
        // The size is FfiConverterString's size for the value plus 1 for the flag; null takes just
        // 1 byte.
        return value == null ? 1L : FfiConverterString.INSTANCE.allocationSize(value) + 1;
    }

    @Override
    public String liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(String value) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    @Override
    public String lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public RustBuffer.ByValue lower(String value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }
}
