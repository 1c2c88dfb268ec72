/*
 * Pairs the list converter with FfiConverterFloat as its element converter, in one shared
 * instance.
 */
package uniffi.memory_uniffi;

/** List<Float> across the FFI. */
public final class FfiConverterSequenceFloat extends FfiConverterSequence<Float> {
    public static final FfiConverterSequenceFloat INSTANCE = new FfiConverterSequenceFloat();

    private FfiConverterSequenceFloat() {
        super(FfiConverterFloat.INSTANCE);
    }
}
