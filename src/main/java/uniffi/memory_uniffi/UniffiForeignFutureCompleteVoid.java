/*
 * JNA callback taking a long handle and a by-value void result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteVoid extends Callback {
    void callback(long handle, UniffiForeignFutureStructVoid.UniffiByValue result);
}
