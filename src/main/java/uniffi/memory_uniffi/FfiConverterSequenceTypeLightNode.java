/*
 * Pairs the list converter with FfiConverterTypeLightNode as its element converter, in one shared
 * instance.
 */
package uniffi.memory_uniffi;

/** List<LightNode> across the FFI. */
public final class FfiConverterSequenceTypeLightNode extends FfiConverterSequence<LightNode> {
    public static final FfiConverterSequenceTypeLightNode INSTANCE = new FfiConverterSequenceTypeLightNode();

    private FfiConverterSequenceTypeLightNode() {
        super(FfiConverterTypeLightNode.INSTANCE);
    }
}
