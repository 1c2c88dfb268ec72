package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes QueryResult as formattedContext, count, the optional raw memories, then the retrieval
 * token usage.
 */
public final class FfiConverterTypeQueryResult implements FfiConverterRustBuffer<QueryResult> {

    public static final FfiConverterTypeQueryResult INSTANCE = new FfiConverterTypeQueryResult();

    private FfiConverterTypeQueryResult() {
    }

    /**
     * Lower a value into the allocated byte buffer.
     * @param value The value to lower.
     * @return The lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lower(QueryResult value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(QueryResult value) {
        // The count goes through the int overload and always adds 4 bytes. The other three fields
        // add whatever their converters report.
        return FfiConverterString.INSTANCE.allocationSize(value.getFormattedContext())
                + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getCount())
                + FfiConverterOptionalSequenceTypeRetrievedMemory.INSTANCE.allocationSize(value.getRaw())
                + FfiConverterTypeRetrievalTokenUsage.INSTANCE.allocationSize(value.getRetrievalTokenUsage());
    }

    /**
     * Lift a value from a rust allocated byte buffer.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public QueryResult lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    @Override
    public QueryResult liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    /**
     * Lowers the value to a byte buffer.
     * @param result The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(QueryResult result) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, result);
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public QueryResult read(ByteBuffer buf) {
        // Reads run left to right and match write's field order. The count uses the int read, so
        // only 4 bytes are consumed for it.
        return new QueryResult(FfiConverterString.INSTANCE.read(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterOptionalSequenceTypeRetrievedMemory.INSTANCE.read(buf), FfiConverterTypeRetrievalTokenUsage.INSTANCE.read(buf));
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(QueryResult value, ByteBuffer buf) {
        // The field order here must match both read and allocationSize.
        FfiConverterString.INSTANCE.write(value.getFormattedContext(), buf);
        // Writes the count as a raw 4-byte int, with no wrapping.
        FfiConverterUInt.INSTANCE.writeUInt(value.getCount(), buf);
        FfiConverterOptionalSequenceTypeRetrievedMemory.INSTANCE.write(value.getRaw(), buf);
        FfiConverterTypeRetrievalTokenUsage.INSTANCE.write(value.getRetrievalTokenUsage(), buf);
    }

}
