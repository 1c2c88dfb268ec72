package uniffi.memory_uniffi;

import com.sun.jna.Structure;

/** What a foreign future of this return type hands back, by value, through its complete callback. */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructI16 extends Structure {
    public short returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructI16 implements Structure.ByValue {
    }
}
