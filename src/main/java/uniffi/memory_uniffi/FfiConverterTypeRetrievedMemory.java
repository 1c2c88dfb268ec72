package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes RetrievedMemory as content, memoryType, relevance, similarity, eventTime and timeAgo, in
 * that order.
 */
public final class FfiConverterTypeRetrievedMemory implements FfiConverterRustBuffer<RetrievedMemory> {

    public static final FfiConverterTypeRetrievedMemory INSTANCE = new FfiConverterTypeRetrievedMemory();

    private FfiConverterTypeRetrievedMemory() {
    }

    /**
     * Lower a value into the allocated byte buffer.
     * @param value The value to lower.
     * @return The lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lower(RetrievedMemory value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(RetrievedMemory value) {
        // The size is the sum of all six field encodings. It must list the same fields that write
        // emits, or the buffer will be too small or too large.
        return FfiConverterString.INSTANCE.allocationSize(value.getContent())
                + FfiConverterString.INSTANCE.allocationSize(value.getMemoryType())
                + FfiConverterFloat.INSTANCE.allocationSize(value.getRelevance())
                + FfiConverterFloat.INSTANCE.allocationSize(value.getSimilarity())
                + FfiConverterOptionalString.INSTANCE.allocationSize(value.getEventTime())
                + FfiConverterOptionalString.INSTANCE.allocationSize(value.getTimeAgo());
    }

    /**
     * Lift a value from a rust allocated byte buffer.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public RetrievedMemory lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    @Override
    public RetrievedMemory liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    /**
     * Lowers the value to a byte buffer.
     * @param memory The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(RetrievedMemory memory) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, memory);
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public RetrievedMemory read(ByteBuffer buf) {
        // Reads run left to right in write's order. Pairs of the same type (content and
        // memoryType, relevance and similarity, eventTime and timeAgo) would silently swap values
        // if reordered, with no decode error.
        return new RetrievedMemory(FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterFloat.INSTANCE.read(buf), FfiConverterFloat.INSTANCE.read(buf), FfiConverterOptionalString.INSTANCE.read(buf), FfiConverterOptionalString.INSTANCE.read(buf));
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(RetrievedMemory value, ByteBuffer buf) {
        // This is the wire order, and read and allocationSize depend on it.
        FfiConverterString.INSTANCE.write(value.getContent(), buf);
        FfiConverterString.INSTANCE.write(value.getMemoryType(), buf);
        FfiConverterFloat.INSTANCE.write(value.getRelevance(), buf);
        FfiConverterFloat.INSTANCE.write(value.getSimilarity(), buf);
        FfiConverterOptionalString.INSTANCE.write(value.getEventTime(), buf);
        FfiConverterOptionalString.INSTANCE.write(value.getTimeAgo(), buf);
    }

}
