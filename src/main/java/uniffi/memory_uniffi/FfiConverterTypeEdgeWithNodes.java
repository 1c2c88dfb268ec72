/*
 * Serializes an EdgeWithNodes record to and from the byte layout carried in a RustBuffer. The
 * layout is six strings (id, source id, target id, source label, target label, relation), then a
 * float weight and a long createdAt. allocationSize, read and write each walk the fields in that
 * same order, so reordering any one of them shifts every later field for the other side. lift,
 * lower and their RustBuffer variants hand this converter to the interface's shared
 * implementations.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeEdgeWithNodes implements FfiConverterRustBuffer<EdgeWithNodes> {
   public static final FfiConverterTypeEdgeWithNodes INSTANCE = new FfiConverterTypeEdgeWithNodes();

   @Override
   public long allocationSize(EdgeWithNodes value) {
      // Sums the encoded size of every field. It must count exactly the fields that write emits,
      // or a buffer sized from it will be too small or carry extra space.
      return ((((((FfiConverterString.INSTANCE.allocationSize(value.getId()) + FfiConverterString.INSTANCE.allocationSize(value.getSourceId())) + FfiConverterString.INSTANCE.allocationSize(value.getTargetId())) + FfiConverterString.INSTANCE.allocationSize(value.getSourceLabel())) + FfiConverterString.INSTANCE.allocationSize(value.getTargetLabel())) + FfiConverterString.INSTANCE.allocationSize(value.getRelation())) + FfiConverterFloat.INSTANCE.allocationSizeOf(value.getWeight())) + FfiConverterLong.INSTANCE.allocationSizeOf(value.getCreatedAt());
   }

   @Override
   public EdgeWithNodes liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   @Override
   public RustBuffer.ByValue lowerIntoRustBuffer(EdgeWithNodes edge) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, edge);
   }

   @Override
   public EdgeWithNodes read(ByteBuffer buf) {
      // Java evaluates constructor arguments left to right, so the eight reads consume the buffer
      // in constructor-parameter order, which matches the order in write.
      return new EdgeWithNodes(FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterFloat.INSTANCE.read(buf), FfiConverterLong.INSTANCE.read(buf));
   }

   @Override
   public void write(EdgeWithNodes value, ByteBuffer buf) {
      FfiConverterString.INSTANCE.write(value.getId(), buf);
      FfiConverterString.INSTANCE.write(value.getSourceId(), buf);
      FfiConverterString.INSTANCE.write(value.getTargetId(), buf);
      FfiConverterString.INSTANCE.write(value.getSourceLabel(), buf);
      FfiConverterString.INSTANCE.write(value.getTargetLabel(), buf);
      FfiConverterString.INSTANCE.write(value.getRelation(), buf);
      FfiConverterFloat.INSTANCE.write(value.getWeight(), buf);
      FfiConverterLong.INSTANCE.write(value.getCreatedAt(), buf);
   }

   @Override
   public EdgeWithNodes lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   @Override
   public RustBuffer.ByValue lower(EdgeWithNodes edge) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, edge);
   }

   private FfiConverterTypeEdgeWithNodes() {}
}
