/*
 * Turns one regex match into spoken text for many kinds of measure and number: invoke casts its
 * argument to MatchResult and calls format, which picks a branch by kind. Most branches convert
 * capture group 1 with TextNormalizer.convert and append a fixed unit word or single character.
 * Some keep the unit captured in group 3, one converts the whole match, and two build fraction and
 * percentage readings. The instance holds no state beyond its two final fields, so one object can
 * serve every match of its pattern.
 */
package app.g2p;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.text.MatchResult;

import uniffi.memory_uniffi.MemoryUtil;

import textnorm.TextNormalizer;

import kotlin.jvm.internal.Intrinsics;

// Spells out a matched number and appends the unit selected by kind.
public final class UnitSuffixFormatter extends Lambda implements Function1 {

    /**
     * Chooses the branch in format; 0 to 28 have their own branches, and any other value, negative
     * included, takes the default branch.
     */
    public final int kind;

    /**
     * Passed as the first argument to every TextNormalizer.convert call.
     */
    public final TextNormalizer converter;

    public UnitSuffixFormatter(TextNormalizer converter, int kind) {
        super(1);
        this.kind = kind;
        this.converter = converter;
    }

    /**
     * Each branch reads groups by index, so the pattern paired with a kind must define the groups
     * that branch reads: group 1 for most, group 3 for 10, 21, 23 and 25, and group 2 for 26. A
     * missing group index throws IndexOutOfBoundsException, while an optional group that did not
     * match yields an empty string.
     */
    public final String format(MatchResult match) {
        switch (this.kind) {
            case 0:
                // Example with kind 0: a match whose group 1 is "5" yields convert("5", true)
                // followed by the square-centimetre word.
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("平方厘米").toString();
            case 1:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("平方米").toString();
            case 2:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("立方厘米").toString();
            case 3:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("立方米").toString();
            case 4:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("千瓦时").toString();
            case 5:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("毫安时").toString();
            case 6:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("毫升").toString();
            case 7:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("毫米").toString();
            case 8:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("厘米").toString();
            case 9:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("公里").toString();
            case 10:
                // Unlike the fixed-unit branches, passes false to convert and appends the unit
                // text captured in group 3 unchanged; group 2 is not read.
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), false)).append(match.getGroupValues().get(3)).toString();
            case 11:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("千克").toString();
            case 12:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("千瓦").toString();
            case 13:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("千伏").toString();
            case 14:
                // Cases 14, 15, 17 to 20, 22 and the default append one character given by its
                // code instead of a string.
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 20239).toString();
            case 15:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 27431).toString();
            case 16:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("千欧").toString();
            case 17:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 31859).toString();
            case 18:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 21544).toString();
            case 19:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 29926).toString();
            case 20:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 20811).toString();
            case 21:
                // Same shape as case 10: flag false, unit copied from group 3.
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), false)).append(match.getGroupValues().get(3)).toString();
            case 22:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 21319).toString();
            case 23:
                // Gives the same shape as the builder branches, but with the flag true and the
                // unit taken from group 3, so the captured unit is kept while the number is
                // converted as in the fixed-unit branches.
                Intrinsics.checkNotNullParameter(match, "m");
                String value = match.getGroupValues().get(1);
                String unit = match.getGroupValues().get(3);
                return TextNormalizer.convert(this.converter, value, true) + unit;
            case 24:
                Intrinsics.checkNotNullParameter(match, "it");
                // Converts the entire matched text, not a group, with the flag false, so no unit
                // is appended and every character of the match goes to convert.
                String group = match.getValue();
                Intrinsics.checkNotNullExpressionValue(group, "matchResult.group()");
                return TextNormalizer.convert(this.converter, group, false);
            case 25:
                // Identical to cases 10 and 21.
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), false)).append(match.getGroupValues().get(3)).toString();
            case 26:
                Intrinsics.checkNotNullParameter(match, "it");
                String numerator = match.getGroupValues().get(1);
                // Puts group 2 before 分之 and group 1 after it, the Chinese fraction order of
                // denominator then numerator; with group 1 "3" and group 2 "4" the result is
                // convert("4") + "分之" + convert("3").
                return TextNormalizer.convert(this.converter, match.getGroupValues().get(2), true) + "分之" + TextNormalizer.convert(this.converter, numerator, true);
            case 27:
                Intrinsics.checkNotNullParameter(match, "it");
                // Prefixes 百分之 to the converted group 1, reading it as a percentage; any text of
                // the match outside group 1 is dropped.
                return "百分之" + TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true);
            case 28:
                // Appends the degrees-Celsius word; the default branch below appends a single
                // character for every other kind.
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append("摄氏度").toString();
            default:
                return MemoryUtil.newCheckedBuilder(match, "it").append(TextNormalizer.convert(this.converter, match.getGroupValues().get(1), true)).append((char) 24230).toString();
        }
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch makes the same call, so the switch does not change the result; a
        // non-MatchResult argument throws ClassCastException.
        switch (this.kind) {
            case 0:
                return format((MatchResult) obj);
            case 1:
                return format((MatchResult) obj);
            case 2:
                return format((MatchResult) obj);
            case 3:
                return format((MatchResult) obj);
            case 4:
                return format((MatchResult) obj);
            case 5:
                return format((MatchResult) obj);
            case 6:
                return format((MatchResult) obj);
            case 7:
                return format((MatchResult) obj);
            case 8:
                return format((MatchResult) obj);
            case 9:
                return format((MatchResult) obj);
            case 10:
                return format((MatchResult) obj);
            case 11:
                return format((MatchResult) obj);
            case 12:
                return format((MatchResult) obj);
            case 13:
                return format((MatchResult) obj);
            case 14:
                return format((MatchResult) obj);
            case 15:
                return format((MatchResult) obj);
            case 16:
                return format((MatchResult) obj);
            case 17:
                return format((MatchResult) obj);
            case 18:
                return format((MatchResult) obj);
            case 19:
                return format((MatchResult) obj);
            case 20:
                return format((MatchResult) obj);
            case 21:
                return format((MatchResult) obj);
            case 22:
                return format((MatchResult) obj);
            case 23:
                return format((MatchResult) obj);
            case 24:
                return format((MatchResult) obj);
            case 25:
                return format((MatchResult) obj);
            case 26:
                return format((MatchResult) obj);
            case 27:
                return format((MatchResult) obj);
            case 28:
                return format((MatchResult) obj);
            default:
                return format((MatchResult) obj);
        }
    }
}
