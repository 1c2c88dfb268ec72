package uniffi.memory_uniffi;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import textnorm.TextNormalizer;

import app.g2p.UnitSuffixFormatter;

public abstract class MemoryUtil {
    /**
     * Integer.hashCode returns the int itself. For example, (3, 1, 31) gives (3+1)*31 = 124.
     * Overflow wraps silently.
     */
    public static int combineHash(int value, int offset, int factor) {
        return (Integer.hashCode(value) + offset) * factor;
    }

    // Throws the parameter-is-null exception when the flag is zero.
    public static void checkNotZero(int value, String message) {
        if (value == 0) {
            Intrinsics.checkNotNullParameter(null, message);
        }
    }

    /**
     * str is the parameter name used in the exception message when textSink is null.
     */
    public static StringBuilder newCheckedBuilder(MatchResult textSink, String str) {
        Intrinsics.checkNotNullParameter(textSink, str);
        return new StringBuilder();
    }

    // Maps codes 1..5 to indices 0..4.
    public static long indexFromCode(int i) {
        if (i == 1) {
            return 0L;
        }
        if (i == 2) {
            return 1L;
        }
        if (i == 3) {
            return 2L;
        }
        if (i == 4) {
            return 3L;
        }
        if (i == 5) {
            return 4L;
        }
        throw null;
    }

    /**
     * For example, ("node", 3, ".db") gives "node3.db".
     */
    public static String concatWithIndex(String str, int i, String suffix) {
        return new StringBuilder(str).append(i).append(suffix).toString();
    }

    /**
     * Uses the runtime class, so a subclass contributes its own simple name.
     */
    public static String simpleNameWith(Object memorySystem, String str) {
        return memorySystem.getClass().getSimpleName().concat(str);
    }

    public static String applyWithCallback(TextNormalizer converter, int i, Regex textFormatter, String str) {
        return textFormatter.replace(str, new UnitSuffixFormatter(converter, i));
    }
}
