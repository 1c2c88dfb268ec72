/*
 * Converts an EmbeddingTokenUsage, made of two unsigned ints for prompt tokens and total tokens,
 * to and from a RustBuffer. Size, read and write all follow that two-field order. The lift and
 * lower methods delegate to the interface's shared implementations with this converter.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeEmbeddingTokenUsage
    implements FfiConverterRustBuffer<EmbeddingTokenUsage> {
  public static final FfiConverterTypeEmbeddingTokenUsage INSTANCE =
      new FfiConverterTypeEmbeddingTokenUsage();

  @Override
  public long allocationSize(EmbeddingTokenUsage value) {
    return (FfiConverterUInt.INSTANCE.allocationSizeOf(value.getPromptTokens()))
        + (FfiConverterUInt.INSTANCE.allocationSizeOf(value.getTotalTokens()));
  }

  @Override
  public EmbeddingTokenUsage liftFromRustBuffer(RustBuffer.ByValue value) {
    return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
  }

  @Override
  public RustBuffer.ByValue lowerIntoRustBuffer(EmbeddingTokenUsage usage) {
    return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, usage);
  }

  @Override
  public EmbeddingTokenUsage read(ByteBuffer buf) {
    // Both reads go through the same converter, so only argument order tells the fields apart: the
    // first value read becomes prompt tokens and the second becomes total tokens.
    return new EmbeddingTokenUsage(
        FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf));
  }

  @Override
  public void write(EmbeddingTokenUsage value, ByteBuffer buf) {
    FfiConverterUInt.INSTANCE.writeUInt(value.getPromptTokens(), buf);
    FfiConverterUInt.INSTANCE.writeUInt(value.getTotalTokens(), buf);
  }

  @Override
  public EmbeddingTokenUsage lift(RustBuffer.ByValue value) {
    return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
  }

  @Override
  public RustBuffer.ByValue lower(EmbeddingTokenUsage usage) {
    return FfiConverterRustBuffer.DefaultImpls.lower(this, usage);
  }

  /**
   * With the constructor private, INSTANCE is the only instance.
   */
  private FfiConverterTypeEmbeddingTokenUsage() {}
}
