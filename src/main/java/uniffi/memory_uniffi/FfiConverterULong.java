package uniffi.memory_uniffi;

import java.nio.ByteBuffer;



/**
 * Passes 64-bit values as a Java long, unchanged. A value above Long.MAX_VALUE shows up as a
 * negative long. The Object methods box the value as a Long.
 */
public final class FfiConverterULong implements FfiConverter {

    public static final FfiConverterULong INSTANCE = new FfiConverterULong();

    private FfiConverterULong() {
    }

    /**
     * Lift a value from its FFI representation.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public Object lift(Object value) {
        // Number.longValue keeps only the low 64 bits.
        return Long.valueOf(liftULong(((Number) value).longValue()));
    }

    public long liftULong(long value) {
        return value;
    }

    @Override
    public Object liftFromRustBuffer(RustBuffer.ByValue value) {
        return Long.valueOf(liftULongFromRustBuffer(value));
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    public long liftULongFromRustBuffer(RustBuffer.ByValue value) {
        // The generic path returns a boxed Long, unboxed here.
        return ((Long) FfiConverter.DefaultImpls.liftFromRustBuffer(this, value));
    }

    /**
     * Lower a value into its FFI representation.
     * @param value The value to lower.
     * @return The lowered value
     */
    @Override
    public Object lower(Object value) {
        return lowerULong(((Long) value));
    }

    public Long lowerULong(long value) {
        return value;
    }

    /**
     * Lowers the value to a byte buffer.
     * @param value The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
        return lowerULongIntoRustBuffer(((Long) value));
    }

    public RustBuffer.ByValue lowerULongIntoRustBuffer(long value) {
        return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, Long.valueOf(value));
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(Object value) {
        return allocationSizeOf(((Long) value));
    }

    public long allocationSizeOf(long value) {
        // The size is always 8 bytes whatever the value. For example, 0 and -1 both take 8.
        return 8L;
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public Object read(ByteBuffer buf) {
        return Long.valueOf(readULong(buf));
    }

    public long readULong(ByteBuffer buf) {
        // Consumes 8 bytes in the buffer's current byte order.
        return liftULong(buf.getLong());
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(Object value, ByteBuffer buf) {
        writeULong(((Long) value), buf);
    }

    public void writeULong(long value, ByteBuffer buf) {
        // Writes 8 bytes, matching allocationSizeOf.
        buf.putLong(value);
    }

}
