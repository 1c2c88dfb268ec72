/*
 * Wraps a Cleaner.Cleanable so it serves as a UniffiCleaner.Cleanable, forwarding clean and
 * exposing the wrapped handle.
 */
package uniffi.memory_uniffi;

import java.lang.ref.Cleaner;

final class JavaLangRefCleanable implements UniffiCleaner.Cleanable {

    private final Cleaner.Cleanable cleanable;

    public JavaLangRefCleanable(Cleaner.Cleanable cleanable) {
        this.cleanable = cleanable;
    }

    /**
     * Clean up the resource, if it isn't already cleaned
     */
    @Override
    public void clean() {
        // Cleaner.Cleanable runs its action at most once, so repeated calls do nothing.
        this.cleanable.clean();
    }

    public final Cleaner.Cleanable getCleanable() {
        return this.cleanable;
    }
}
