/*
 * Pairs the list converter with FfiConverterTypeFullNode as its element converter, in one shared
 * instance.
 */
package uniffi.memory_uniffi;

/** List<FullNode> across the FFI. */
public final class FfiConverterSequenceTypeFullNode extends FfiConverterSequence<FullNode> {
    public static final FfiConverterSequenceTypeFullNode INSTANCE = new FfiConverterSequenceTypeFullNode();

    private FfiConverterSequenceTypeFullNode() {
        super(FfiConverterTypeFullNode.INSTANCE);
    }
}
