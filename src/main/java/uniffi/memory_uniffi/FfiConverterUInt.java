package uniffi.memory_uniffi;

import java.nio.ByteBuffer;



/**
 * Passes 32-bit values as a Java int, unchanged. A value with the high bit set shows up as a
 * negative int. The Object methods box the value as an Integer.
 */
public final class FfiConverterUInt implements FfiConverter {

    public static final FfiConverterUInt INSTANCE = new FfiConverterUInt();

    private FfiConverterUInt() {
    }

    /**
     * Lift a value from its FFI representation.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public Object lift(Object value) {
        // Number.intValue keeps only the low 32 bits of a wider number.
        return Integer.valueOf(liftUInt(((Number) value).intValue()));
    }

    public int liftUInt(int value) {
        return value;
    }

    @Override
    public Object liftFromRustBuffer(RustBuffer.ByValue value) {
        return Integer.valueOf(liftUIntFromRustBuffer(value));
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    public int liftUIntFromRustBuffer(RustBuffer.ByValue value) {
        // The generic path returns a boxed Integer, unboxed here.
        return ((Integer) FfiConverter.DefaultImpls.liftFromRustBuffer(this, value));
    }

    /**
     * Lower a value into its FFI representation.
     * @param value The value to lower.
     * @return The lowered value
     */
    @Override
    public Object lower(Object value) {
        return lowerUInt(((Integer) value));
    }

    public Integer lowerUInt(int value) {
        return value;
    }

    /**
     * Lowers the value to a byte buffer.
     * @param value The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
        return lowerUIntIntoRustBuffer(((Integer) value));
    }

    public RustBuffer.ByValue lowerUIntIntoRustBuffer(int value) {
        return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, Integer.valueOf(value));
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(Object value) {
        return allocationSizeOf(((Integer) value));
    }

    public long allocationSizeOf(int value) {
        // The size is always 4 bytes whatever the value. For example, 0 and -1 both take 4.
        return 4L;
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public Object read(ByteBuffer buf) {
        return Integer.valueOf(readUInt(buf));
    }

    public int readUInt(ByteBuffer buf) {
        // Consumes 4 bytes in the buffer's current byte order.
        return liftUInt(buf.getInt());
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(Object value, ByteBuffer buf) {
        writeUInt(((Integer) value), buf);
    }

    public void writeUInt(int value, ByteBuffer buf) {
        // Writes 4 bytes in the buffer's byte order, the count used by allocationSizeOf.
        buf.putInt(value);
    }

}
