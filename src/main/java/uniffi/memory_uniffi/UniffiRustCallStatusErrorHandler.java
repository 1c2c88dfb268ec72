/*
 * Turns the error RustBuffer of a failed call into an error value.
 */
package uniffi.memory_uniffi;

public interface UniffiRustCallStatusErrorHandler<E> {
    E lift(RustBuffer.ByValue byValue);
}
