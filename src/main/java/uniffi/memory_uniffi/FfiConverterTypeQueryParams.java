package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes QueryParams as userMessage, the optional recent messages, the optional topK
 * value and the optional includeRaw, in that order.
 */
public final class FfiConverterTypeQueryParams implements FfiConverterRustBuffer<QueryParams> {

    public static final FfiConverterTypeQueryParams INSTANCE = new FfiConverterTypeQueryParams();

    private FfiConverterTypeQueryParams() {
    }

    /**
     * Lower a value into the allocated byte buffer.
     * @param value The value to lower.
     * @return The lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lower(QueryParams value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(QueryParams value) {
        // The size is the sum of the four field sizes. Each optional field adds whatever its
        // converter reports, whether the value is present or absent.
        return FfiConverterString.INSTANCE.allocationSize(value.getUserMessage())
                + FfiConverterOptionalSequenceTypeMessage.INSTANCE.allocationSize(value.getRecentMessages())
                + FfiConverterOptionalUInt.INSTANCE.allocationSize(value.getTopK())
                + FfiConverterOptionalBoolean.INSTANCE.allocationSize(value.getIncludeRaw());
    }

    /**
     * Lift a value from a rust allocated byte buffer.
     * @param value The value to lift
     * @return The lifted value
     */
    @Override
    public QueryParams lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    @Override
    public QueryParams liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    /**
     * Lowers the value to a byte buffer.
     * @param params The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(QueryParams params) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, params);
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public QueryParams read(ByteBuffer buf) {
        // Arguments are evaluated left to right, so the four reads consume fields in the same
        // order write produced them.
        return new QueryParams(FfiConverterString.INSTANCE.read(buf), FfiConverterOptionalSequenceTypeMessage.INSTANCE.read(buf), FfiConverterOptionalUInt.INSTANCE.read(buf), FfiConverterOptionalBoolean.INSTANCE.read(buf));
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(QueryParams value, ByteBuffer buf) {
        // This is the wire order. Reordering these calls breaks read and any decoder that expects
        // this layout.
        FfiConverterString.INSTANCE.write(value.getUserMessage(), buf);
        FfiConverterOptionalSequenceTypeMessage.INSTANCE.write(value.getRecentMessages(), buf);
        FfiConverterOptionalUInt.INSTANCE.write(value.getTopK(), buf);
        FfiConverterOptionalBoolean.INSTANCE.write(value.getIncludeRaw(), buf);
    }

}
