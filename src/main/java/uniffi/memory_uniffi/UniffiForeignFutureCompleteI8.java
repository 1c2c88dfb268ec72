/*
 * JNA callback taking a long handle and a by-value I8 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI8 extends Callback {
    void callback(long handle, UniffiForeignFutureStructI8.UniffiByValue result);
}
