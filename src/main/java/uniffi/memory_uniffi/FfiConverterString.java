package uniffi.memory_uniffi;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A String on its own crosses as a RustBuffer holding just its UTF-8 bytes; inside another
 * buffer it is an i32 byte count followed by those bytes.
 */
public final class FfiConverterString implements FfiConverter<String, RustBuffer.ByValue> {
    public static final FfiConverterString INSTANCE = new FfiConverterString();

    private FfiConverterString() {
    }

    @Override
    public String lift(RustBuffer.ByValue value) {
        try {
            byte[] bytes = new byte[(int) value.len];
            value.asByteBuffer().get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            RustBuffer.Companion.free(value);
        }
    }

    @Override
    public String read(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getInt()];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public RustBuffer.ByValue lower(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        RustBuffer.ByValue rbuf = RustBuffer.Companion.alloc(bytes.length);
        rbuf.asByteBuffer().put(bytes);
        return rbuf;
    }

    @Override
    public long allocationSize(String value) {
        // The UTF-8 length is at most three bytes per UTF-16 unit.
        return 4L + 3L * value.length();
    }

    @Override
    public void write(String value, ByteBuffer buf) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buf.putInt(bytes.length);
        buf.put(bytes);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(String value) {
        return lower(value);
    }

    @Override
    public String liftFromRustBuffer(RustBuffer.ByValue value) {
        return lift(value);
    }
}
