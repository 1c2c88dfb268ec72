/*
 * Carries a nullable list of RetrievedMemory as a presence flag followed by the list encoding from
 * FfiConverterSequenceTypeRetrievedMemory. A null list and an empty list are kept apart: null is
 * only the flag, while an empty list is the flag plus whatever the sequence converter writes for
 * zero items. RustBuffer lift and lower pass this converter to
 * FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;
import java.util.List;

public final class FfiConverterOptionalSequenceTypeRetrievedMemory implements FfiConverterRustBuffer<List<RetrievedMemory>> {
    public static final FfiConverterOptionalSequenceTypeRetrievedMemory INSTANCE = new FfiConverterOptionalSequenceTypeRetrievedMemory();

    private FfiConverterOptionalSequenceTypeRetrievedMemory() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the list.
    @Override
    public void write(List<RetrievedMemory> list, ByteBuffer byteBuffer) {
        if (list == null) {
            byteBuffer.put((byte) 0);
        } else {
            byteBuffer.put((byte) 1);
            // The element encoding is left to the sequence converter, so this class stays the same
            // if RetrievedMemory changes.
            FfiConverterSequenceTypeRetrievedMemory.INSTANCE.write(list, byteBuffer);
        }
    }

    @Override
    public List<RetrievedMemory> read(ByteBuffer byteBuffer) {
        // Any nonzero flag counts as present, and the list bytes must follow immediately.
        if (byteBuffer.get() == 0) {
            return null;
        }
        return FfiConverterSequenceTypeRetrievedMemory.INSTANCE.read(byteBuffer);
    }

    @Override
    public long allocationSize(List<RetrievedMemory> list) {
        if (list == null) {
            return 1L;
        }
        // The size is the sequence converter's own size plus 1 for the flag, and it must match
        // what write produces.
        return FfiConverterSequenceTypeRetrievedMemory.INSTANCE.allocationSize(list) + 1;
    }

    @Override
    public List<RetrievedMemory> lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public List<RetrievedMemory> liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(List<RetrievedMemory> list) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, list);
    }

    @Override
    public RustBuffer.ByValue lower(List<RetrievedMemory> list) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, list);
    }
}
