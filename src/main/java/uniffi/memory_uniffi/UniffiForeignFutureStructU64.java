package uniffi.memory_uniffi;

import com.sun.jna.Structure;

/** What a foreign future of this return type hands back, by value, through its complete callback. */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructU64 extends Structure {
    public long returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructU64 implements Structure.ByValue {
    }
}
