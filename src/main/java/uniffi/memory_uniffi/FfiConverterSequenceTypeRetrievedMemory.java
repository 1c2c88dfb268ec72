/*
 * Pairs the list converter with FfiConverterTypeRetrievedMemory as its element converter; the
 * private constructor leaves one shared instance.
 */
package uniffi.memory_uniffi;

/** List<RetrievedMemory> across the FFI. */
public final class FfiConverterSequenceTypeRetrievedMemory extends FfiConverterSequence<RetrievedMemory> {
    public static final FfiConverterSequenceTypeRetrievedMemory INSTANCE = new FfiConverterSequenceTypeRetrievedMemory();

    private FfiConverterSequenceTypeRetrievedMemory() {
        super(FfiConverterTypeRetrievedMemory.INSTANCE);
    }
}
