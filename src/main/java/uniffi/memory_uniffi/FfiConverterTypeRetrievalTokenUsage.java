package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes RetrievalTokenUsage as its embedding usage alone, so its bytes are exactly that field's
 * encoding.
 */
public final class FfiConverterTypeRetrievalTokenUsage implements FfiConverterRustBuffer<RetrievalTokenUsage> {

    public static final FfiConverterTypeRetrievalTokenUsage INSTANCE = new FfiConverterTypeRetrievalTokenUsage();

    private FfiConverterTypeRetrievalTokenUsage() {
    }

    /**
     * Lower a value into the allocated byte buffer.
     * @param value The value to lower.
     * @return The lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lower(RetrievalTokenUsage value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(RetrievalTokenUsage value) {
        // There is a single field, so the size equals the embedding usage's size.
        return FfiConverterTypeEmbeddingTokenUsage.INSTANCE.allocationSize(value.getEmbeddingUsage());
    }

    /**
     * Lift a value from a rust allocated byte buffer.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public RetrievalTokenUsage lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    @Override
    public RetrievalTokenUsage liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    /**
     * Lowers the value to a byte buffer.
     * @param usage The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(RetrievalTokenUsage usage) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, usage);
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public RetrievalTokenUsage read(ByteBuffer buf) {
        // Reads one EmbeddingTokenUsage. This mirrors write, so a second field would need adding
        // to both methods and to the size.
        return new RetrievalTokenUsage(FfiConverterTypeEmbeddingTokenUsage.INSTANCE.read(buf));
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(RetrievalTokenUsage value, ByteBuffer buf) {
        // Writes the only field, so there is nothing to order here.
        FfiConverterTypeEmbeddingTokenUsage.INSTANCE.write(value.getEmbeddingUsage(), buf);
    }

}
