package uniffi.memory_uniffi;

import com.sun.jna.internal.Cleaner;

/**
 * The cleaner used where java.lang.ref.Cleaner is missing (Android before API 33): JNA's own.
 */
final class UniffiJnaCleaner implements UniffiCleaner {
    private final Cleaner cleaner = Cleaner.getCleaner();

    @Override
    public UniffiCleaner.Cleanable register(Object value, Runnable cleanUpTask) {
        Cleaner.Cleanable cleanable = cleaner.register(value, cleanUpTask);
        return cleanable::clean;
    }
}
