package uniffi.memory_uniffi;

import com.sun.jna.Structure;

/** What a foreign future of this return type hands back, by value, through its complete callback. */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructU8 extends Structure {
    public byte returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructU8 implements Structure.ByValue {
    }
}
