/*
 * JNA callback type taking a single long handle, invoked from native code.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureFree extends Callback {
    void callback(long handle);
}
