package uniffi.memory_uniffi;

import com.sun.jna.Structure;

/** What a foreign future of this return type hands back, by value, through its complete callback. */
@Structure.FieldOrder({"callStatus"})
public class UniffiForeignFutureStructVoid extends Structure {
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructVoid implements Structure.ByValue {
    }
}
