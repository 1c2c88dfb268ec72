/*
 * Carries a nullable Boolean as a presence flag followed by the plain boolean encoding from
 * FfiConverterBoolean. write, read and allocationSize must agree on that layout. The lift
 * and lower methods to and from RustBuffer hand this converter to
 * FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterOptionalBoolean implements FfiConverterRustBuffer<Boolean> {
    public static final FfiConverterOptionalBoolean INSTANCE = new FfiConverterOptionalBoolean();

    private FfiConverterOptionalBoolean() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the value.
    @Override
    public void write(Boolean value, ByteBuffer buf) {
        if (value == null) {
            buf.put((byte) 0);
            return;
        }
        buf.put((byte) 1);
        // The value byte follows the flag directly, so read must take the flag first.
        FfiConverterBoolean.INSTANCE.write(value.booleanValue(), buf);
    }

    @Override
    public Boolean read(ByteBuffer buf) {
        // Any nonzero flag counts as present, and the next byte is then read as the value.
        if (buf.get() == 0) {
            return null;
        }
        return FfiConverterBoolean.INSTANCE.read(buf);
    }

    @Override
    public long allocationSize(Boolean value) {
        // Worked size: null takes 1 byte, and true or false takes 1 flag byte plus 1 value byte, 2
        // in total.
        return value == null ? 1L : FfiConverterBoolean.INSTANCE.allocationSizeOf(value) + 1;
    }

    @Override
    public Boolean lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public Boolean liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Boolean value) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lower(Boolean value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }
}
