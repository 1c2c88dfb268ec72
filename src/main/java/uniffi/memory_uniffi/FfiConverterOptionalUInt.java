/*
 * Carries a nullable h_2 as a presence flag followed by its a field, encoded by FfiConverterUInt.
 * Reading builds a new h_2 from that field, so only a takes part in the round trip. RustBuffer
 * lift and lower pass this converter to FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

import security.h_2;

public final class FfiConverterOptionalUInt implements FfiConverterRustBuffer<h_2> {
    public static final FfiConverterOptionalUInt INSTANCE = new FfiConverterOptionalUInt();

    private FfiConverterOptionalUInt() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the value.
    @Override
    public void write(h_2 value, ByteBuffer buf) {
        if (value == null) {
            buf.put((byte) 0);
            return;
        }
        buf.put((byte) 1);
        // Only the a field is written, through write_qim9Vi0, right after the flag.
        FfiConverterUInt.INSTANCE.write_qim9Vi0(value.a, buf);
    }

    @Override
    public h_2 read(ByteBuffer buf) {
        if (buf.get() == 0) {
            return null;
        }
        // A new h_2 is built around the value read, so the result is never the same object that
        // was written.
        return new h_2(FfiConverterUInt.INSTANCE.read_OGnWXxg(buf));
    }

    @Override
    public long allocationSize_I7RO_PI(h_2 value) {
        // The size is FfiConverterUInt's size for a plus 1 for the flag; null takes just 1 byte.
        return value == null ? 1L : FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.a) + 1;
    }

    @Override
    public h_2 lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public h_2 liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lower(h_2 value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(h_2 value) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, value);
    }
}
