package uniffi.memory_uniffi;

import java.nio.ByteBuffer;

/**
 * Encodes five unsigned 32-bit counts followed by an unsigned 64-bit database size. The size is
 * the only field read with readULong.
 */
public final class FfiConverterTypeMemoryStats implements FfiConverterRustBuffer<MemoryStats> {
   public static final FfiConverterTypeMemoryStats INSTANCE = new FfiConverterTypeMemoryStats();

   @Override
   public long allocationSize_I7RO_PI(MemoryStats value) {
      return ((((((FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getTotalNodes()) + FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getEntityCount())) + FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getEventCount())) + FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getConceptCount())) + FfiConverterUInt.INSTANCE.allocationSize_j8A87jM(value.getEdgeCount())) + FfiConverterULong.INSTANCE.allocationSize_PUiSbYQ(value.getDbSizeBytes())));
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
      // The five counts all share one type, so only argument order tells them apart. It must
      // mirror write() line for line.
      return new MemoryStats(FfiConverterUInt.INSTANCE.read_OGnWXxg(buf), FfiConverterUInt.INSTANCE.read_OGnWXxg(buf), FfiConverterUInt.INSTANCE.read_OGnWXxg(buf), FfiConverterUInt.INSTANCE.read_OGnWXxg(buf), FfiConverterUInt.INSTANCE.read_OGnWXxg(buf), FfiConverterULong.INSTANCE.read_I7RO_PI(buf));
   }

   @Override
   public void write(MemoryStats value, ByteBuffer buf) {
      FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getTotalNodes(), buf);
      FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getEntityCount(), buf);
      FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getEventCount(), buf);
      FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getConceptCount(), buf);
      FfiConverterUInt.INSTANCE.write_qim9Vi0(value.getEdgeCount(), buf);
      // Written last through the ULong converter, matching the readULong call in read() and the
      // ULong term in allocationSize().
      FfiConverterULong.INSTANCE.write_4PLdz1A(value.getDbSizeBytes(), buf);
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
