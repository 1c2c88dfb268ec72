package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes a list of LightNode items followed by three unsigned 32-bit counts: total, offset and
 * limit.
 */
public final class FfiConverterTypeListNodesResult
    implements FfiConverterRustBuffer<ListNodesResult> {
  public static final FfiConverterTypeListNodesResult INSTANCE = new FfiConverterTypeListNodesResult();

  @Override
  public long allocationSize_I7RO_PI(ListNodesResult value) {
    return ((((FfiConverterSequenceTypeLightNode.INSTANCE.allocationSize_I7RO_PI(value.getNodes()))
                + (FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getTotal())))
            + (FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getOffset())))
        + (FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getLimit())));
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
    // The node list is read first. Its converter must consume exactly its own bytes, or the three
    // counts that follow are read from the wrong position.
    return new ListNodesResult(
        FfiConverterSequenceTypeLightNode.INSTANCE.read(buf),
        FfiConverterUInt.INSTANCE.read_OGnWXxg(buf),
        FfiConverterUInt.INSTANCE.read_OGnWXxg(buf),
        FfiConverterUInt.INSTANCE.read_OGnWXxg(buf));
  }

  @Override
  public void write(ListNodesResult value, ByteBuffer buf) {
    FfiConverterSequenceTypeLightNode.INSTANCE.write(value.getNodes(), buf);
    // total, offset and limit share a type. Their order here must match read() and
    // allocationSize(), or the values swap silently.
    FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getTotal(), buf);
    FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getOffset(), buf);
    FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getLimit(), buf);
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
