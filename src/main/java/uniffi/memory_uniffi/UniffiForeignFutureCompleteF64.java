/*
 * JNA callback receiving a long handle plus an F64 result struct by value.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF64 extends Callback {
    void callback(long handle, UniffiForeignFutureStructF64.UniffiByValue result);
}
