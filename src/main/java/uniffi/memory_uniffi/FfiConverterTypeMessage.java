package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes Message as role, then content, then the optional timestamp, back to back with no prefix
 * of its own.
 */
public final class FfiConverterTypeMessage implements FfiConverterRustBuffer<Message> {

    public static final FfiConverterTypeMessage INSTANCE = new FfiConverterTypeMessage();

    private FfiConverterTypeMessage() {
    }

    /**
     * Lower a value into the allocated byte buffer.
     * @param value The value to lower.
     * @return The lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lower(Message value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(Message value) {
        // The size is the sum of the three field encodings, so it must match exactly what write
        // emits. A new field has to be added here, in read and in write.
        return FfiConverterString.INSTANCE.allocationSize(value.getRole())
                + FfiConverterString.INSTANCE.allocationSize(value.getContent())
                + FfiConverterOptionalLong.INSTANCE.allocationSize(value.getTimestamp());
    }

    /**
     * Lift a value from a rust allocated byte buffer.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public Message lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    @Override
    public Message liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    /**
     * Lowers the value to a byte buffer.
     * @param message The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Message message) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, message);
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public Message read(ByteBuffer buf) {
        // Java evaluates constructor arguments left to right, so the reads take role, content and
        // timestamp in write's order. Swapping role and content would raise no error but would
        // exchange the two strings.
        return new Message(FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterOptionalLong.INSTANCE.read(buf));
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(Message value, ByteBuffer buf) {
        // This field order is the wire order, and read and allocationSize both rely on it.
        FfiConverterString.INSTANCE.write(value.getRole(), buf);
        FfiConverterString.INSTANCE.write(value.getContent(), buf);
        FfiConverterOptionalLong.INSTANCE.write(value.getTimestamp(), buf);
    }

}
