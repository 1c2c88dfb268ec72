package uniffi.memory_uniffi;

import com.sun.jna.Structure;

/** What a foreign future of this return type hands back, by value, through its complete callback. */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructI32 extends Structure {
    public int returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructI32 implements Structure.ByValue {
    }
}
