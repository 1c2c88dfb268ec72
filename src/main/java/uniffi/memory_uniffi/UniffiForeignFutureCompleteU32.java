/*
 * JNA callback taking a long handle and a by-value U32 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU32 extends Callback {
    void callback(long handle, UniffiForeignFutureStructU32.UniffiByValue result);
}
