/*
 * Passes 32-bit floats across the boundary unchanged: lifting and lowering only box or unbox them.
 * They are stored as four bytes in a ByteBuffer. The boxed interface methods unbox and call the
 * primitive overloads, and RustBuffer conversions go through FfiConverter.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterFloat implements FfiConverter<Float, Float> {
    public static final FfiConverterFloat INSTANCE = new FfiConverterFloat();

    private FfiConverterFloat() {
    }

    public Float lift(float value) {
        return Float.valueOf(value);
    }

    public Float lower(float value) {
        return Float.valueOf(value);
    }

    public long allocationSizeOf(float value) {
        // The size is always four bytes, the width putFloat writes, whatever the value.
        return 4L;
    }

    public void write(float value, ByteBuffer buf) {
        // Written in the buffer's current byte order, so read must see the same order. NaN and
        // infinities are written like any other value.
        buf.putFloat(value);
    }

    public RustBuffer.ByValue lowerIntoRustBuffer(float value) {
        return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    @Override
    public Float read(ByteBuffer buf) {
        return Float.valueOf(buf.getFloat());
    }

    @Override
    public Float lift(Float value) {
        // Unboxing throws NullPointerException on a null argument; this converter has no null
        // case.
        return lift(value.floatValue());
    }

    @Override
    public Float lower(Float value) {
        return lower(value.floatValue());
    }

    @Override
    public long allocationSize(Float value) {
        return allocationSizeOf(value.floatValue());
    }

    @Override
    public Float liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverter.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Float value) {
        return lowerIntoRustBuffer(value.floatValue());
    }

    @Override
    public void write(Float value, ByteBuffer buf) {
        write(value.floatValue(), buf);
    }
}
