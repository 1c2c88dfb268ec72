/*
 * Native struct mirror pairing a double result with a call status for JNA. Its UniffiByValue
 * subclass is what UniffiForeignFutureCompleteF64 receives. The mask constructor supplies
 * defaults, and uniffiSetValue copies both fields from another instance.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Field order drives JNA's memory layout and must match the native struct.
 */
@Structure.FieldOrder(value={"returnValue", "callStatus"})
public class UniffiForeignFutureStructF64 extends Structure {
    public double returnValue;
    public UniffiRustCallStatus.ByValue callStatus;

    // Mask 3 sets both bits, so the result is 0.0 with a newly created status, and the null
    // argument is ignored.
    public UniffiForeignFutureStructF64() {
        this(0.0, null, 3, null);
    }

    public UniffiForeignFutureStructF64(double returnValue, UniffiRustCallStatus.ByValue callStatus) {
        this.returnValue = returnValue;
        this.callStatus = callStatus;
    }

    // Bits of the mask select which arguments take their default value.
    public UniffiForeignFutureStructF64(double returnValue, UniffiRustCallStatus.ByValue callStatus, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask = 1 zeroes the double but keeps the given status.
        this((mask & 1) != 0 ? 0.0 : returnValue, (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
    }

    // Only the status reference is copied, so afterwards both instances point at the same status
    // object.
    public final void uniffiSetValue(UniffiForeignFutureStructF64 other) {
        this.returnValue = other.returnValue;
        this.callStatus = other.callStatus;
    }

    // Structure.ByValue marks this form for passing as a value in native calls.
    public static final class UniffiByValue
    extends UniffiForeignFutureStructF64
    implements Structure.ByValue {
        public UniffiByValue() {
            this(0.0, null, 3, null);
        }

        public UniffiByValue(double returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super(returnValue, callStatus);
        }

        // Bits of the mask select which arguments take their default value.
        public UniffiByValue(double returnValue, UniffiRustCallStatus.ByValue callStatus, int mask, DefaultConstructorMarker defaultConstructorMarker) {
            this((mask & 1) != 0 ? 0.0 : returnValue, (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
        }
    }
}
