/*
 * Passes 64-bit longs across the boundary unchanged: lifting and lowering only box or unbox them.
 * They are stored as eight bytes in a ByteBuffer. The boxed interface methods unbox and call the
 * primitive overloads, and RustBuffer conversions go through FfiConverter.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterLong implements FfiConverter<Long, Long> {
    public static final FfiConverterLong INSTANCE = new FfiConverterLong();

    private FfiConverterLong() {
    }

    public Long lift(long value) {
        return Long.valueOf(value);
    }

    public Long lower(long value) {
        return Long.valueOf(value);
    }

    public long allocationSizeOf(long value) {
        // The size is always eight bytes, matching putLong, even for small values such as 0.
        return 8L;
    }

    public void write(long value, ByteBuffer buf) {
        // Uses the buffer's current byte order, and read must see the same order.
        buf.putLong(value);
    }

    public RustBuffer.ByValue lowerIntoRustBuffer(long value) {
        return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    @Override
    public Long read(ByteBuffer buf) {
        return Long.valueOf(buf.getLong());
    }

    @Override
    public Long lift(Long value) {
        // Unboxing throws NullPointerException on a null argument.
        return lift(value.longValue());
    }

    @Override
    public Long lower(Long value) {
        return lower(value.longValue());
    }

    @Override
    public long allocationSize(Long value) {
        return allocationSizeOf(value.longValue());
    }

    @Override
    public Long liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverter.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Long value) {
        return lowerIntoRustBuffer(value.longValue());
    }

    @Override
    public void write(Long value, ByteBuffer buf) {
        write(value.longValue(), buf);
    }
}
