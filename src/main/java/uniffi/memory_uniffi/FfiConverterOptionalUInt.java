/*
 * Carries a nullable Integer as a presence flag followed by its value, encoded by FfiConverterUInt.
 * Reading builds a new Integer from that value. RustBuffer
 * lift and lower pass this converter to FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;



public final class FfiConverterOptionalUInt implements FfiConverterRustBuffer<Integer> {
    public static final FfiConverterOptionalUInt INSTANCE = new FfiConverterOptionalUInt();

    private FfiConverterOptionalUInt() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the value.
    @Override
    public void write(Integer value, ByteBuffer buf) {
        if (value == null) {
            buf.put((byte) 0);
            return;
        }
        buf.put((byte) 1);
        // The value is written through writeUInt, right after the flag.
        FfiConverterUInt.INSTANCE.writeUInt(value, buf);
    }

    @Override
    public Integer read(ByteBuffer buf) {
        if (buf.get() == 0) {
            return null;
        }
        // A new Integer is built around the value read, so the result is never the same object that
        // was written.
        return Integer.valueOf(FfiConverterUInt.INSTANCE.readUInt(buf));
    }

    @Override
    public long allocationSize(Integer value) {
        // FfiConverterUInt's size for the value plus 1 for the flag; null takes just 1 byte.
        return value == null ? 1L : FfiConverterUInt.INSTANCE.allocationSizeOf(value) + 1;
    }

    @Override
    public Integer lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public Integer liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lower(Integer value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Integer value) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, value);
    }
}
