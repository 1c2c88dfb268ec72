/*
 * Turns a regex match into spoken text for a speed or area reading: invoke, the Function1 entry
 * point, casts its argument and hands it to format, which converts capture group 1 with
 * TextNormalizer.convert (flag true) and appends a fixed unit word.
 */
package app.g2p;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.text.MatchResult;

import uniffi.memory_uniffi.MemoryUtil;

import textnorm.TextNormalizer;

// Spells out a matched number and appends the unit selected by kind.
public final class RareUnitFormatter extends Lambda implements Function1 {

    /**
     * 0 selects the kilometres-per-hour word; every other value, negative included, falls to
     * square millimetres.
     */
    public final int kind;

    public final TextNormalizer converter;

    public RareUnitFormatter(TextNormalizer converter, int kind) {
        super(1);
        this.kind = kind;
        this.converter = converter;
    }

    public final String format(MatchResult match) {
        switch (this.kind) {
            case 0:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("公里每小时").toString();
            default:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("平方毫米").toString();
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return format((MatchResult) obj);
            default:
                return format((MatchResult) obj);
        }
    }
}
