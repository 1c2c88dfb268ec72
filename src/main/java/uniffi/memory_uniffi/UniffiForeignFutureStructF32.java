/*
 * Mirrors a native struct that pairs a float result with a call status, so JNA can pass it between
 * Java and native code. The nested UniffiByValue form is the one UniffiForeignFutureCompleteF32
 * receives. Defaults come from the mask constructor.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays the fields out in this order, so it must match the native struct's layout.
 */
@Structure.FieldOrder(value={"returnValue", "callStatus"})
public class UniffiForeignFutureStructF32 extends Structure {
    public float returnValue;
    public UniffiRustCallStatus.ByValue callStatus;

    // Mask 3 sets both bits, giving returnValue 0.0f and a fresh UniffiRustCallStatus.ByValue; the
    // null status passed here is never stored.
    public UniffiForeignFutureStructF32() {
        this(0.0f, null, 3, null);
    }

    public UniffiForeignFutureStructF32(float returnValue, UniffiRustCallStatus.ByValue callStatus) {
        this.returnValue = returnValue;
        this.callStatus = callStatus;
    }

    // Bits of the mask select which arguments take their default value.
    public UniffiForeignFutureStructF32(float returnValue, UniffiRustCallStatus.ByValue callStatus, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask = 1 zeroes the float but keeps the given status.
        this((mask & 1) != 0 ? 0.0f : returnValue, (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
    }

    // Assigns the status reference itself, so both structs then share one
    // UniffiRustCallStatus.ByValue object.
    public final void uniffiSetValue(UniffiForeignFutureStructF32 other) {
        this.returnValue = other.returnValue;
        this.callStatus = other.callStatus;
    }

    // Same layout, but marked Structure.ByValue so JNA passes it as a value rather than by
    // pointer.
    public static final class UniffiByValue
    extends UniffiForeignFutureStructF32
    implements Structure.ByValue {
        public UniffiByValue() {
            this(0.0f, null, 3, null);
        }

        public UniffiByValue(float returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super(returnValue, callStatus);
        }

        // Bits of the mask select which arguments take their default value.
        public UniffiByValue(float returnValue, UniffiRustCallStatus.ByValue callStatus, int mask, DefaultConstructorMarker defaultConstructorMarker) {
            this((mask & 1) != 0 ? 0.0f : returnValue, (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
        }
    }
}
