/*
 * Checked exception that carries only the message passed to Exception.
 */
package uniffi.memory_uniffi;

public final class InternalException extends Exception {

    public InternalException(String message) {
        super(message);
    }

}
