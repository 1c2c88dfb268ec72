/*
 * Pairs the list converter with FfiConverterTypeEdgeWithNodes, whose form each edge takes in turn
 * after the count, in one shared instance.
 */
package uniffi.memory_uniffi;

/** List<EdgeWithNodes> across the FFI. */
public final class FfiConverterSequenceTypeEdgeWithNodes extends FfiConverterSequence<EdgeWithNodes> {
    public static final FfiConverterSequenceTypeEdgeWithNodes INSTANCE = new FfiConverterSequenceTypeEdgeWithNodes();

    private FfiConverterSequenceTypeEdgeWithNodes() {
        super(FfiConverterTypeEdgeWithNodes.INSTANCE);
    }
}
