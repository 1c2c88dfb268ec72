/*
 * JNA callback taking a long handle and a by-value I16 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI16 extends Callback {
    void callback(long handle, UniffiForeignFutureStructI16.UniffiByValue result);
}
