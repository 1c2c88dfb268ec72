package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes two unsigned 32-bit counts, prompt tokens then total tokens, back to back.
 */
public final class FfiConverterTypeEmbeddingTokenUsage
    implements FfiConverterRustBuffer<EmbeddingTokenUsage> {
  public static final FfiConverterTypeEmbeddingTokenUsage INSTANCE =
      new FfiConverterTypeEmbeddingTokenUsage();

  @Override
  public long allocationSize_I7RO_PI(EmbeddingTokenUsage value) {
    return (FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getPromptTokens()))
        + (FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getTotalTokens()));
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
    // Both fields share a type, so swapping the read order would raise no error and would silently
    // exchange the prompt and total counts.
    return new EmbeddingTokenUsage(
        FfiConverterUInt.INSTANCE.read_OGnWXxg(buf), FfiConverterUInt.INSTANCE.read_OGnWXxg(buf));
  }

  @Override
  public void write(EmbeddingTokenUsage value, ByteBuffer buf) {
    FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getPromptTokens(), buf);
    FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getTotalTokens(), buf);
  }

  @Override
  public EmbeddingTokenUsage lift(RustBuffer.ByValue value) {
    return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
  }

  @Override
  public RustBuffer.ByValue lower(EmbeddingTokenUsage usage) {
    return FfiConverterRustBuffer.DefaultImpls.lower(this, usage);
  }

  private FfiConverterTypeEmbeddingTokenUsage() {}
}
