/*
 * JNA callback taking a long handle and a by-value U16 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU16 extends Callback {
    void callback(long handle, UniffiForeignFutureStructU16.UniffiByValue result);
}
