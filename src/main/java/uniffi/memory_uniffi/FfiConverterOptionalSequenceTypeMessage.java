/*
 * Carries a nullable list of Message as a presence flag followed by the list encoding from
 * FfiConverterSequenceTypeMessage. A null list and an empty list are kept apart: null is only the
 * flag, while an empty list is the flag plus whatever the sequence converter writes for zero
 * items. RustBuffer lift and lower pass this converter to FfiConverterRustBuffer.DefaultImpls.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;
import java.util.List;

public final class FfiConverterOptionalSequenceTypeMessage implements FfiConverterRustBuffer<List<Message>> {
    public static final FfiConverterOptionalSequenceTypeMessage INSTANCE = new FfiConverterOptionalSequenceTypeMessage();

    private FfiConverterOptionalSequenceTypeMessage() {
    }

    // A leading flag byte marks presence: 0 for null, 1 followed by the list.
    @Override
    public void write(List<Message> list, ByteBuffer byteBuffer) {
        if (list == null) {
            byteBuffer.put((byte) 0);
        } else {
            byteBuffer.put((byte) 1);
            // Items are not checked here; each element is handled by the sequence converter.
            FfiConverterSequenceTypeMessage.INSTANCE.write(list, byteBuffer);
        }
    }

    @Override
    public List<Message> read(ByteBuffer byteBuffer) {
        // Any nonzero flag counts as present, and the sequence converter then reads the rest.
        if (byteBuffer.get() == 0) {
            return null;
        }
        return FfiConverterSequenceTypeMessage.INSTANCE.read(byteBuffer);
    }

    @Override
    public long allocationSize(List<Message> list) {
        if (list == null) {
            return 1L;
        }
        // The size is the sequence converter's own size plus 1 for the flag, so it grows with the
        // list contents.
        return FfiConverterSequenceTypeMessage.INSTANCE.allocationSize(list) + 1;
    }

    @Override
    public List<Message> lift(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public List<Message> liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(List<Message> list) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, list);
    }

    @Override
    public RustBuffer.ByValue lower(List<Message> list) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, list);
    }
}
