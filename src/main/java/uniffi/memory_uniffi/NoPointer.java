/*
 * Stateless singleton marker type; INSTANCE is its only object.
 */
package uniffi.memory_uniffi;

public final class NoPointer {
    public static final NoPointer INSTANCE = new NoPointer();

    private NoPointer() {
    }
}
