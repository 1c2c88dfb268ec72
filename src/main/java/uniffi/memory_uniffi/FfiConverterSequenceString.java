/*
 * Pairs the list converter with FfiConverterString, so each item is a byte count followed by UTF-8
 * bytes.
 */
package uniffi.memory_uniffi;

/** List<String> across the FFI. */
public final class FfiConverterSequenceString extends FfiConverterSequence<String> {
    public static final FfiConverterSequenceString INSTANCE = new FfiConverterSequenceString();

    private FfiConverterSequenceString() {
        super(FfiConverterString.INSTANCE);
    }
}
