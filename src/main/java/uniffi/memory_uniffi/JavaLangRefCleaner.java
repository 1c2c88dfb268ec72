/*
 * Implements UniffiCleaner on java.lang.ref.Cleaner: each instance owns one Cleaner, and each
 * registration comes back wrapped in JavaLangRefCleanable.
 */
package uniffi.memory_uniffi;

import java.lang.ref.Cleaner;

final class JavaLangRefCleaner implements UniffiCleaner {
    private final Cleaner cleaner = Cleaner.create();

    public JavaLangRefCleaner() {
    }

    public final Cleaner getCleaner() {
        return cleaner;
    }

    @Override
    public UniffiCleaner.Cleanable register(Object value, Runnable cleanUpTask) {
        return new JavaLangRefCleanable(cleaner.register(value, cleanUpTask));
    }
}
