/*
 * Defines a destroy contract and a singleton helper, reached through COMPANION, that releases any
 * number of objects in one call.
 */
package uniffi.memory_uniffi;

import java.util.ArrayList;

public interface Disposable {
    public static final Companion COMPANION = Companion.INSTANCE;

    void destroy();

    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        // Destroys every argument that is Disposable and skips the rest.
        public final void destroy(Object... args) {
            ArrayList<Disposable> disposables = new ArrayList<>();
            for (Object arg : args) {
                if (arg instanceof Disposable) {
                    disposables.add((Disposable) arg);
                }
            }
            // Objects are destroyed in argument order. An exception from one destroy stops the
            // loop, so later objects are not destroyed. Null arguments fail the instanceof test
            // and are skipped.
            for (Disposable disposable : disposables) {
                disposable.destroy();
            }
        }
    }
}
