/*
 * Checked exception that carries only a message, with no cause attached.
 */
package app.bridge;

public final class BridgeException extends Exception {
    public BridgeException(String message) {
        super(message);
    }
}
