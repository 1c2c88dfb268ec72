/*
 * JNA structure holding a byte count and a data pointer, laid out as len then data.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"len", "data"})
public class ForeignBytes extends Structure {

    public int len;
    public Pointer data;

    public static final class ByValue extends ForeignBytes implements Structure.ByValue {
    }

}
