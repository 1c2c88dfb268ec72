/*
 * Cleanup abstraction: register attaches a Runnable to an object and returns a Cleanable whose
 * clean method it exposes.
 */
package uniffi.memory_uniffi;

public interface UniffiCleaner {
    Companion COMPANION = Companion.INSTANCE;

    Cleanable register(Object value, Runnable cleanUpTask);

    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

    public static interface Cleanable {
        void clean();
    }
}
