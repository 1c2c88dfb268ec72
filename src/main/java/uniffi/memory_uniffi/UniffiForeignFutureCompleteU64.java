/*
 * JNA callback taking a long handle and a by-value U64 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU64 extends Callback {
    void callback(long handle, UniffiForeignFutureStructU64.UniffiByValue result);
}
