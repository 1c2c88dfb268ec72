/*
 * JNA callback receiving a long handle and a by-value F32 result struct.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF32 extends Callback {
    void callback(long handle, UniffiForeignFutureStructF32.UniffiByValue result);
}
