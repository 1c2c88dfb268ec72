/*
 * Converts SaveResult to and from the byte form passed across the FFI boundary: three 32-bit
 * counts, an optional error string, then an embedding token usage record. allocationSize, write
 * and read walk these fields in the same order. Lift, lower and the RustBuffer methods pass this
 * converter to shared default implementations.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeSaveResult implements FfiConverterRustBuffer<SaveResult> {

    public static final FfiConverterTypeSaveResult INSTANCE = new FfiConverterTypeSaveResult();

    private FfiConverterTypeSaveResult() {
    }

    /**
     * Lower a value into the allocated byte buffer.
     * @param value The value to lower.
     * @return The lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lower(SaveResult value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(SaveResult value) {
        // The three counts take 4 bytes each, so together they add a fixed 12 bytes; only the
        // string and the usage record vary in size with their content.
        return FfiConverterUInt.INSTANCE.allocationSizeOf(value.getNodesSaved())
                + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getEdgesSaved())
                + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getNodesEmbedded())
                + FfiConverterOptionalString.INSTANCE.allocationSize(value.getEmbeddingError())
                + FfiConverterTypeEmbeddingTokenUsage.INSTANCE.allocationSize(value.getEmbeddingTokenUsage());
    }

    @Override
    public SaveResult lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public SaveResult liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(SaveResult result) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, result);
    }

    @Override
    public SaveResult read(ByteBuffer buf) {
        // Java evaluates constructor arguments left to right, so the three readUInt calls fill
        // nodesSaved, edgesSaved and nodesEmbedded in wire order.
        return new SaveResult(FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterOptionalString.INSTANCE.read(buf), FfiConverterTypeEmbeddingTokenUsage.INSTANCE.read(buf));
    }

    @Override
    public void write(SaveResult value, ByteBuffer buf) {
        // Field order must match read and allocationSize; swapping two writes would shift every
        // later field as seen by the reader.
        FfiConverterUInt.INSTANCE.writeUInt(value.getNodesSaved(), buf);
        FfiConverterUInt.INSTANCE.writeUInt(value.getEdgesSaved(), buf);
        FfiConverterUInt.INSTANCE.writeUInt(value.getNodesEmbedded(), buf);
        FfiConverterOptionalString.INSTANCE.write(value.getEmbeddingError(), buf);
        FfiConverterTypeEmbeddingTokenUsage.INSTANCE.write(value.getEmbeddingTokenUsage(), buf);
    }

}
