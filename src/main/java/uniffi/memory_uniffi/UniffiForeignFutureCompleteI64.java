/*
 * JNA callback taking a long handle and a by-value I64 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI64 extends Callback {
    void callback(long handle, UniffiForeignFutureStructI64.UniffiByValue result);
}
