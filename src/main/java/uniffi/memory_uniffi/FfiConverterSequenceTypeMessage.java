/*
 * Pairs the list converter with FfiConverterTypeMessage as its element converter, in one shared
 * instance.
 */
package uniffi.memory_uniffi;

/** List<Message> across the FFI. */
public final class FfiConverterSequenceTypeMessage extends FfiConverterSequence<Message> {
    public static final FfiConverterSequenceTypeMessage INSTANCE = new FfiConverterSequenceTypeMessage();

    private FfiConverterSequenceTypeMessage() {
        super(FfiConverterTypeMessage.INSTANCE);
    }
}
