/*
 * Encodes a FullNode to and from a RustBuffer as ten fields in a fixed order: id, content and node
 * type strings, a float importance, an optional event time string, long createdAt and updatedAt,
 * an unsigned access count, a float-sequence embedding and a data JSON string. allocationSize,
 * read and write must keep this order and this field set in step. The lift and lower entry points
 * pass this converter to the interface's shared implementations.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeFullNode implements FfiConverterRustBuffer<FullNode> {
   public static final FfiConverterTypeFullNode INSTANCE = new FfiConverterTypeFullNode();

   @Override
   public long allocationSize(FullNode value) {
      // Adds one size term per field that write emits. Event time and embedding are sized by the
      // optional-string and float-sequence converters, so their sizes match how those converters
      // encode them.
      return ((((((((FfiConverterString.INSTANCE.allocationSize(value.getId()) + FfiConverterString.INSTANCE.allocationSize(value.getContent())) + FfiConverterString.INSTANCE.allocationSize(value.getNodeType())) + FfiConverterFloat.INSTANCE.allocationSizeOf(value.getImportance())) + FfiConverterOptionalString.INSTANCE.allocationSize(value.getEventTime())) + FfiConverterLong.INSTANCE.allocationSizeOf(value.getCreatedAt())) + FfiConverterLong.INSTANCE.allocationSizeOf(value.getUpdatedAt())) + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getAccessCount())) + FfiConverterSequenceFloat.INSTANCE.allocationSize(value.getEmbedding())) + FfiConverterString.INSTANCE.allocationSize(value.getDataJson());
   }

   @Override
   public FullNode liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   @Override
   public RustBuffer.ByValue lowerIntoRustBuffer(FullNode node) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, node);
   }

   @Override
   public FullNode read(ByteBuffer buf) {
      // Argument order is the wire order. The two Long reads fill createdAt and then updatedAt, so
      // swapping them would exchange the timestamps without any type error.
      return new FullNode(FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf), FfiConverterFloat.INSTANCE.read(buf), FfiConverterOptionalString.INSTANCE.read(buf), FfiConverterLong.INSTANCE.read(buf), FfiConverterLong.INSTANCE.read(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterSequenceFloat.INSTANCE.read(buf), FfiConverterString.INSTANCE.read(buf));
   }

   @Override
   public void write(FullNode value, ByteBuffer buf) {
      FfiConverterString.INSTANCE.write(value.getId(), buf);
      FfiConverterString.INSTANCE.write(value.getContent(), buf);
      FfiConverterString.INSTANCE.write(value.getNodeType(), buf);
      FfiConverterFloat.INSTANCE.write(value.getImportance(), buf);
      FfiConverterOptionalString.INSTANCE.write(value.getEventTime(), buf);
      FfiConverterLong.INSTANCE.write(value.getCreatedAt(), buf);
      FfiConverterLong.INSTANCE.write(value.getUpdatedAt(), buf);
      FfiConverterUInt.INSTANCE.writeUInt(value.getAccessCount(), buf);
      FfiConverterSequenceFloat.INSTANCE.write(value.getEmbedding(), buf);
      FfiConverterString.INSTANCE.write(value.getDataJson(), buf);
   }

   @Override
   public FullNode lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   @Override
   public RustBuffer.ByValue lower(FullNode node) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, node);
   }

   private FfiConverterTypeFullNode() {}
}
