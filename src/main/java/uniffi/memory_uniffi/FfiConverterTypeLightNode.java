/*
 * Encodes a LightNode to and from a RustBuffer as six fields: id, node type, content, a float
 * importance, an optional event time and a long createdAt. allocationSize, read and write share
 * that order. lift and lower reuse the interface's shared implementations with this converter.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeLightNode implements FfiConverterRustBuffer<LightNode> {
   public static final FfiConverterTypeLightNode INSTANCE = new FfiConverterTypeLightNode();

   @Override
   public long allocationSize(LightNode value) {
      return ((((((FfiConverterString.INSTANCE.allocationSize(value.getId()) + FfiConverterString.INSTANCE.allocationSize(value.getNodeType())) + FfiConverterString.INSTANCE.allocationSize(value.getContent())) + FfiConverterFloat.INSTANCE.allocationSizeOf(value.getImportance())) + FfiConverterOptionalString.INSTANCE.allocationSize(value.getEventTime())) + FfiConverterLong.INSTANCE.allocationSizeOf(value.getCreatedAt())));
   }

   @Override
   public LightNode liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   @Override
   public RustBuffer.ByValue lowerIntoRustBuffer(LightNode node) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, node);
   }

   @Override
   public LightNode read(ByteBuffer buf) {
      // The three leading string reads land in id, node type and content in that order, matching
      // write.
      return new LightNode(FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterFloat.INSTANCE.read(buf), FfiConverterOptionalString.INSTANCE.read(buf), FfiConverterLong.INSTANCE.read(buf));
   }

   @Override
   public void write(LightNode value, ByteBuffer buf) {
      // Node type is written before content here, which is the reverse of
      // FfiConverterTypeFullNode. As a result, neither layout can be read with the other's
      // converter.
      FfiConverterString.INSTANCE.write(value.getId(), buf);
      FfiConverterString.INSTANCE.write(value.getNodeType(), buf);
      FfiConverterString.INSTANCE.write(value.getContent(), buf);
      FfiConverterFloat.INSTANCE.write(value.getImportance(), buf);
      FfiConverterOptionalString.INSTANCE.write(value.getEventTime(), buf);
      FfiConverterLong.INSTANCE.write(value.getCreatedAt(), buf);
   }

   @Override
   public LightNode lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   @Override
   public RustBuffer.ByValue lower(LightNode node) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, node);
   }

   private FfiConverterTypeLightNode() {}
}
