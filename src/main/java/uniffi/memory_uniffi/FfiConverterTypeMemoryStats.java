/*
 * Encodes MemoryStats to and from a RustBuffer as five unsigned ints followed by one unsigned
 * long. The ints are total nodes and the entity, event, concept and edge counts, and the long is
 * the database size in bytes. allocationSize, read and write walk these six fields in the same
 * order. lift and lower pass this converter to the interface's shared implementations.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

public final class FfiConverterTypeMemoryStats implements FfiConverterRustBuffer<MemoryStats> {
   public static final FfiConverterTypeMemoryStats INSTANCE = new FfiConverterTypeMemoryStats();

   @Override
   public long allocationSize(MemoryStats value) {
      return ((((((FfiConverterUInt.INSTANCE.allocationSizeOf(value.getTotalNodes()) + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getEntityCount())) + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getEventCount())) + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getConceptCount())) + FfiConverterUInt.INSTANCE.allocationSizeOf(value.getEdgeCount())) + FfiConverterULong.INSTANCE.allocationSizeOf(value.getDbSizeBytes())));
   }

   @Override
   public MemoryStats liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   @Override
   public RustBuffer.ByValue lowerIntoRustBuffer(MemoryStats stats) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, stats);
   }

   @Override
   public MemoryStats read(ByteBuffer buf) {
      // The five identical readUInt calls are told apart only by position: the first fills total
      // nodes and the fifth fills edge count. The final readULong takes the size field.
      return new MemoryStats(FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterUInt.INSTANCE.readUInt(buf), FfiConverterULong.INSTANCE.readULong(buf));
   }

   @Override
   public void write(MemoryStats value, ByteBuffer buf) {
      FfiConverterUInt.INSTANCE.writeUInt(value.getTotalNodes(), buf);
      FfiConverterUInt.INSTANCE.writeUInt(value.getEntityCount(), buf);
      FfiConverterUInt.INSTANCE.writeUInt(value.getEventCount(), buf);
      FfiConverterUInt.INSTANCE.writeUInt(value.getConceptCount(), buf);
      FfiConverterUInt.INSTANCE.writeUInt(value.getEdgeCount(), buf);
      // The unsigned long goes last, matching its position in read and allocationSize.
      FfiConverterULong.INSTANCE.writeULong(value.getDbSizeBytes(), buf);
   }

   @Override
   public MemoryStats lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   @Override
   public RustBuffer.ByValue lower(MemoryStats stats) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, stats);
   }

   private FfiConverterTypeMemoryStats() {}
}
