/*
 * Encodes a ListNodesResult to and from a RustBuffer: a sequence of LightNode records followed by
 * unsigned total, offset and limit counts. The node list is handled by
 * FfiConverterSequenceTypeLightNode and the three counts follow it. allocationSize, read and write
 * all use this order. lift and lower pass this converter to the interface's shared
 * implementations.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeListNodesResult
    implements FfiConverterRustBuffer<ListNodesResult> {
  public static final FfiConverterTypeListNodesResult INSTANCE = new FfiConverterTypeListNodesResult();

  @Override
  public long allocationSize(ListNodesResult value) {
    // The list term depends on the nodes it holds, and each count adds one term of its own.
    return ((((FfiConverterSequenceTypeLightNode.INSTANCE.allocationSize(value.getNodes()))
                + (FfiConverterUInt.INSTANCE.allocationSizeOf(value.getTotal())))
            + (FfiConverterUInt.INSTANCE.allocationSizeOf(value.getOffset())))
        + (FfiConverterUInt.INSTANCE.allocationSizeOf(value.getLimit())));
  }

  @Override
  public ListNodesResult liftFromRustBuffer(RustBuffer.ByValue value) {
    return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
  }

  @Override
  public RustBuffer.ByValue lowerIntoRustBuffer(ListNodesResult result) {
    return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, result);
  }

  @Override
  public ListNodesResult read(ByteBuffer buf) {
    // The sequence must be read in full before the counts, because the counts sit after it in the
    // buffer. The three readUInt calls then fill total, offset and limit in order.
    return new ListNodesResult(
        FfiConverterSequenceTypeLightNode.INSTANCE.read(buf),
        FfiConverterUInt.INSTANCE.readUInt(buf),
        FfiConverterUInt.INSTANCE.readUInt(buf),
        FfiConverterUInt.INSTANCE.readUInt(buf));
  }

  @Override
  public void write(ListNodesResult value, ByteBuffer buf) {
    FfiConverterSequenceTypeLightNode.INSTANCE.write(value.getNodes(), buf);
    FfiConverterUInt.INSTANCE.writeUInt(value.getTotal(), buf);
    FfiConverterUInt.INSTANCE.writeUInt(value.getOffset(), buf);
    FfiConverterUInt.INSTANCE.writeUInt(value.getLimit(), buf);
  }

  @Override
  public ListNodesResult lift(RustBuffer.ByValue value) {
    return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
  }

  @Override
  public RustBuffer.ByValue lower(ListNodesResult result) {
    return FfiConverterRustBuffer.DefaultImpls.lower(this, result);
  }

  private FfiConverterTypeListNodesResult() {}
}
