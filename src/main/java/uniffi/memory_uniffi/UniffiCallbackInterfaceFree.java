/*
 * JNA callback type that native code invokes with one long handle.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceFree extends Callback {
    void callback(long handle);
}
