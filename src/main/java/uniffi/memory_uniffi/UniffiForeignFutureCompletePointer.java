/*
 * JNA callback taking a long handle and a by-value pointer result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompletePointer extends Callback {
    void callback(long handle, UniffiForeignFutureStructPointer.UniffiByValue result);
}
