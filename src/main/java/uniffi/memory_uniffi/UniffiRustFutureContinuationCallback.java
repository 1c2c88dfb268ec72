/*
 * JNA callback the native side invokes with a handle and poll result.
 */
package uniffi.memory_uniffi;

import com.sun.jna.Callback;

public interface UniffiRustFutureContinuationCallback extends Callback {
    void callback(long handle, byte pollResult);
}
