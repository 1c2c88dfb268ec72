/*
 * Small static helpers: an int combiner for hashing, null-parameter checks, a fixed 1-to-5 code
 * mapping, string concatenation, and a regex replacement that formats each match through a
 * UnitSuffixFormatter.
 */
package uniffi.memory_uniffi;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import textnorm.TextNormalizer;

import app.g2p.UnitSuffixFormatter;

public abstract class MemoryUtil {
    /**
     * Integer.hashCode returns the value itself, so the result is (value + offset) * factor with
     * int wraparound; for example value 3, offset 2, factor 31 gives 155.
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
     * paramName is the parameter name used in the exception message when match is null.
     */
    public static StringBuilder newCheckedBuilder(MatchResult match, String paramName) {
        Intrinsics.checkNotNullParameter(match, paramName);
        return new StringBuilder();
    }

    // Maps codes 1..5 to indices 0..4.
    public static long indexFromCode(int code) {
        if (code == 1) {
            return 0L;
        }
        if (code == 2) {
            return 1L;
        }
        if (code == 3) {
            return 2L;
        }
        if (code == 4) {
            return 3L;
        }
        if (code == 5) {
            return 4L;
        }
        // Any code outside 1..5 reaches throw null, which raises a NullPointerException.
        throw null;
    }

    public static String concatWithIndex(String prefix, int index, String suffix) {
        return new StringBuilder(prefix).append(index).append(suffix).toString();
    }

    public static String simpleNameWith(Object value, String suffix) {
        return value.getClass().getSimpleName().concat(suffix);
    }

    public static String applyWithCallback(TextNormalizer converter, int kind, Regex regex, String text) {
        // Each match of regex in text is replaced by what the formatter built from converter and
        // kind returns for it.
        return regex.replace(text, new UnitSuffixFormatter(converter, kind));
    }
}
