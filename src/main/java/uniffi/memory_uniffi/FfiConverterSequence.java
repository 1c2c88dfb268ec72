/*
 * Converts lists through one element converter: read, write and allocationSize loop over the
 * items, while the four RustBuffer methods delegate to the shared defaults. The named subclasses
 * only pick the element converter.
 */
package uniffi.memory_uniffi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A list crosses as an i32 item count followed by the items, each in its element converter's form.
 * The named FfiConverterSequence* objects are this with their element converter.
 */
public abstract class FfiConverterSequence<T> implements FfiConverterRustBuffer<List<T>> {
    private final FfiConverter<T, ?> element;

    protected FfiConverterSequence(FfiConverter<T, ?> element) {
        this.element = element;
    }

    @Override
    public List<T> read(ByteBuffer buf) {
        int count = buf.getInt();
        List<T> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(element.read(buf));
        }
        return items;
    }

    @Override
    public long allocationSize(List<T> value) {
        // Four bytes for the count plus each item's size. For the strings "ab" and "c" that is 4 +
        // (4 + 6) + (4 + 3) = 21, an upper bound that the written length can fall short of.
        long size = 4L;
        for (T item : value) {
            size += element.allocationSize(item);
        }
        return size;
    }

    @Override
    public void write(List<T> value, ByteBuffer buf) {
        // Count first, then the items, in the order read expects.
        buf.putInt(value.size());
        for (T item : value) {
            element.write(item, buf);
        }
    }

    @Override
    public List<T> lift(RustBuffer.ByValue value) {
        // Lifting frees the buffer after reading the whole list.
        return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
    }

    @Override
    public RustBuffer.ByValue lower(List<T> value) {
        return FfiConverterRustBuffer.DefaultImpls.lower(this, value);
    }

    @Override
    public List<T> liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(List<T> value) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, value);
    }
}
