package uniffi.memory_uniffi;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays out memory in this field order, so it must match the native struct; reordering breaks
 * the layout.
 */
@Structure.FieldOrder(value={"handle", "free"})
public class UniffiForeignFuture extends Structure {
    public long handle;
    public UniffiForeignFutureFree free;

    public UniffiForeignFuture() {
        // Mask 3 selects both defaults: handle 0 and no free callback.
        this(0L, null, 3, null);
    }

    public UniffiForeignFuture(long handle, UniffiForeignFutureFree free) {
        this.handle = handle;
        this.free = free;
    }

    // Bits of the mask select which arguments take their default value.
    public UniffiForeignFuture(long handle, UniffiForeignFutureFree free, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask = 2 keeps handle and sets the free callback to null.
        this((mask & 1) != 0 ? 0L : handle, (mask & 2) != 0 ? null : free);
    }

    // Copies both fields. The callback object is then shared with other, not duplicated.
    public final void uniffiSetValue(UniffiForeignFuture other) {
        this.handle = other.handle;
        this.free = other.free;
    }

    // Implements Structure.ByValue so JNA passes the struct itself instead of a pointer to it.
    public static final class UniffiByValue
    extends UniffiForeignFuture
    implements Structure.ByValue {
        public UniffiByValue() {
            this(0L, null, 3, null);
        }

        public UniffiByValue(long handle, UniffiForeignFutureFree free) {
            super(handle, free);
        }

        // Bits of the mask select which arguments take their default value.
        public UniffiByValue(long handle, UniffiForeignFutureFree free, int mask, DefaultConstructorMarker defaultConstructorMarker) {
            this((mask & 1) != 0 ? 0L : handle, (mask & 2) != 0 ? null : free);
        }
    }
}
