/*
 * Converts Java booleans to and from the single byte used across the foreign boundary. The
 * primitive overloads do the work, and the boxed interface methods unbox and delegate to them. The
 * constructor is private, so INSTANCE is the only instance.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterBoolean implements FfiConverter<Boolean, Byte> {
    public static final FfiConverterBoolean INSTANCE = new FfiConverterBoolean();

    private FfiConverterBoolean() {
    }

    public Boolean lift(byte value) {
        // Any nonzero byte lifts to true, so 2 or -1 read as true just as 1 does.
        return Boolean.valueOf(value != 0);
    }

    public Byte lower(boolean value) {
        // Lowering always yields exactly 0 or 1, whatever the receiving side accepts.
        return Byte.valueOf(value ? (byte) 1 : (byte) 0);
    }

    public long allocationSizeOf(boolean value) {
        // The size is always one byte, whatever the value, which matches the single put in write.
        return 1L;
    }

    public void write(boolean value, ByteBuffer buf) {
        buf.put(lower(value).byteValue());
    }

    public RustBuffer.ByValue lowerIntoRustBuffer(boolean value) {
        return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    @Override
    public Boolean read(ByteBuffer buf) {
        // Reads one byte and advances the buffer position by one.
        return lift(buf.get());
    }

    @Override
    public Boolean lift(Byte value) {
        // Unboxing throws NullPointerException on a null argument.
        return lift(value.byteValue());
    }

    @Override
    public Byte lower(Boolean value) {
        return lower(value.booleanValue());
    }

    @Override
    public long allocationSize(Boolean value) {
        return allocationSizeOf(value);
    }

    @Override
    public Boolean liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverter.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Boolean value) {
        return lowerIntoRustBuffer(value.booleanValue());
    }

    @Override
    public void write(Boolean value, ByteBuffer buf) {
        write(value.booleanValue(), buf);
    }
}
