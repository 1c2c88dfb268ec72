/*
 * JNA callback taking a long handle and a by-value RustBuffer result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteRustBuffer extends Callback {
    void callback(long handle, UniffiForeignFutureStructRustBuffer.UniffiByValue result);
}
