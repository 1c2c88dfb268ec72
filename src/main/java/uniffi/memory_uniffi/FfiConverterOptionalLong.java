/*
 * Carries a nullable Long as a presence flag followed by the eight-byte FfiConverterLong encoding.
 * write, read and allocationSize must agree on that layout. RustBuffer lift and lower pass
 * this converter to FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterOptionalLong implements FfiConverterRustBuffer<Long> {
    public static final FfiConverterOptionalLong INSTANCE = new FfiConverterOptionalLong();

    private FfiConverterOptionalLong() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the value.
    @Override
    public void write(Long value, ByteBuffer buf) {
        if (value == null) {
            buf.put((byte) 0);
            return;
        }
        buf.put((byte) 1);
        // The eight value bytes follow the flag immediately, with no padding.
        FfiConverterLong.INSTANCE.write(value.longValue(), buf);
    }

    @Override
    public Long read(ByteBuffer buf) {
        // Any nonzero flag counts as present, and the next eight bytes are then read as the value.
        if (buf.get() == 0) {
            return null;
        }
        return FfiConverterLong.INSTANCE.read(buf);
    }

    @Override
    public long allocationSize(Long value) {
        // Worked size: null takes 1 byte, and any long takes 8 plus 1 for the flag, 9 in total.
        return value == null ? 1L : FfiConverterLong.INSTANCE.allocationSizeOf(value) + 1;
    }

    @Override
    public Long lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public Long liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Long value) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lower(Long value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }
}
