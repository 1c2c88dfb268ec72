/*
 * Maps each MemoryException subclass to a tagged byte form and back. An int tag from 1 to 6
 * selects the variant, and every variant except NotInitialized follows the tag with a message
 * string. write picks the tag from the runtime class, read switches on the tag to rebuild the
 * matching subclass, and allocationSize counts the tag plus the message. lift and lower delegate
 * to the interface's shared implementations with this converter.
 */
package uniffi.memory_uniffi;

import kotlin.NoWhenBranchMatchedException;

import java.nio.ByteBuffer;

public final class FfiConverterTypeMemoryError implements FfiConverterRustBuffer<MemoryException> {
   public static final FfiConverterTypeMemoryError INSTANCE = new FfiConverterTypeMemoryError();

   @Override
   public long allocationSize(MemoryException value) {
      // The variant-to-tag mapping in this method, write() and read() must agree. Adding a variant
      // means adding a branch in all three.
      // every variant starts with a 4-byte tag
      if (value instanceof MemoryException.StorageException) {
         return 4L + FfiConverterString.INSTANCE.allocationSize(((MemoryException.StorageException)value).getMsg());
      } else if (value instanceof MemoryException.EmbeddingException) {
         return 4L + FfiConverterString.INSTANCE.allocationSize(((MemoryException.EmbeddingException)value).getMsg());
      } else if (value instanceof MemoryException.RetrievalException) {
         return 4L + FfiConverterString.INSTANCE.allocationSize(((MemoryException.RetrievalException)value).getMsg());
      } else if (value instanceof MemoryException.InvalidInput) {
         return 4L + FfiConverterString.INSTANCE.allocationSize(((MemoryException.InvalidInput)value).getMsg());
      } else if (value instanceof MemoryException.NotInitialized) {
         // NotInitialized carries no message, so its encoding is the tag alone, 4 bytes in total.
         return 4L;
      } else if (value instanceof MemoryException.Unknown) {
         return 4L + FfiConverterString.INSTANCE.allocationSize(((MemoryException.Unknown)value).getMsg());
      } else {
         // A null value matches no instanceof test and lands here, as does any subclass not listed
         // above. Both cases fail with NoWhenBranchMatchedException instead of producing a size.
         throw new NoWhenBranchMatchedException();
      }
   }

   @Override
   public MemoryException liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   @Override
   public RustBuffer.ByValue lowerIntoRustBuffer(MemoryException e) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, e);
   }

   @Override
   public MemoryException read(ByteBuffer buf) {
      MemoryException e;
      // getInt consumes four bytes for the tag before any message is read, so the buffer position
      // must be at the start of an encoded error.
      switch (buf.getInt()) {
         case 1:
            e = new MemoryException.StorageException(FfiConverterString.INSTANCE.read(buf));
            break;
         case 2:
            e = new MemoryException.EmbeddingException(FfiConverterString.INSTANCE.read(buf));
            break;
         case 3:
            e = new MemoryException.RetrievalException(FfiConverterString.INSTANCE.read(buf));
            break;
         case 4:
            e = new MemoryException.InvalidInput(FfiConverterString.INSTANCE.read(buf));
            break;
         case 5:
            // Tag 5 reads nothing further and leaves the position right after the tag, which is
            // exactly what write emits for NotInitialized.
            e = new MemoryException.NotInitialized();
            break;
         case 6:
            e = new MemoryException.Unknown(FfiConverterString.INSTANCE.read(buf));
            break;
         // A tag outside 1 to 6, such as 0 or 7, means the bytes don't follow this layout, so
         // reading stops with a RuntimeException.
         default:
            throw new RuntimeException("invalid error enum value, something is very wrong!!");
      }
      return e;
   }

   @Override
   public void write(MemoryException value, ByteBuffer buf) {
      if (value instanceof MemoryException.StorageException) {
         buf.putInt(1);
         FfiConverterString.INSTANCE.write(((MemoryException.StorageException)value).getMsg(), buf);
      } else if (value instanceof MemoryException.EmbeddingException) {
         buf.putInt(2);
         FfiConverterString.INSTANCE.write(((MemoryException.EmbeddingException)value).getMsg(), buf);
      } else if (value instanceof MemoryException.RetrievalException) {
         buf.putInt(3);
         FfiConverterString.INSTANCE.write(((MemoryException.RetrievalException)value).getMsg(), buf);
      } else if (value instanceof MemoryException.InvalidInput) {
         buf.putInt(4);
         FfiConverterString.INSTANCE.write(((MemoryException.InvalidInput)value).getMsg(), buf);
      } else if (value instanceof MemoryException.NotInitialized) {
         // No message follows this tag, and case 5 in read relies on that.
         buf.putInt(5);
      } else if (value instanceof MemoryException.Unknown) {
         buf.putInt(6);
         FfiConverterString.INSTANCE.write(((MemoryException.Unknown)value).getMsg(), buf);
      } else {
         // This is the same fall-through as in allocationSize: null or an unlisted subclass puts
         // no bytes in the buffer and throws.
         throw new NoWhenBranchMatchedException();
      }
   }

   @Override
   public MemoryException lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   @Override
   public RustBuffer.ByValue lower(MemoryException e) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, e);
   }

   private FfiConverterTypeMemoryError() {}
}
