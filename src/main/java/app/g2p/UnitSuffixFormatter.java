package app.g2p;

import k5.l_2;

import l5.h_2;

import r5.d_2;

import r5.e_2;

import uniffi.memory_uniffi.MemoryUtil;

import v1.UnitConverter;

import y3.b_2;

// Spells out a matched number and appends the unit selected by kind.
public final class UnitSuffixFormatter extends h_2 implements l_2 {

    /**
     * Selects the case in format; any value outside 0 to 28 takes the default branch rather than
     * failing.
     */
    public final int kind;

    public final UnitConverter converter;

    public UnitSuffixFormatter(UnitConverter converter, int kind) {
        super(1);
        this.kind = kind;
        this.converter = converter;
    }

    /**
     * Group 1 of the match is the number for every kind except 24, which converts the whole match
     * text. The unit text is appended after the converted number.
     */
    public final String format(e_2 match) {
        switch (this.kind) {
            case 0:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("平方厘米").toString();
            case 1:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("平方米").toString();
            case 2:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("立方厘米").toString();
            case 3:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("立方米").toString();
            case 4:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("千瓦时").toString();
            case 5:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("毫安时").toString();
            case 6:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("毫升").toString();
            case 7:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("毫米").toString();
            case 8:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("厘米").toString();
            case 9:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("公里").toString();
            case 10:
                // Kinds 10, 21 and 25 take the unit from group 3 of the match and pass false to
                // convert. Kind 23 also uses group 3 but passes true.
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), false)).append((String) ((d_2) match.a()).get(3)).toString();
            case 11:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("千克").toString();
            case 12:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("千瓦").toString();
            case 13:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("千伏").toString();
            case 14:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 20239).toString();
            case 15:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 27431).toString();
            case 16:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("千欧").toString();
            case 17:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 31859).toString();
            case 18:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 21544).toString();
            case 19:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 29926).toString();
            case 20:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 20811).toString();
            case 21:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), false)).append((String) ((d_2) match.a()).get(3)).toString();
            case 22:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 21319).toString();
            case 23:
                // Same result as kinds 10, 21 and 25 except for the true flag, so the patterns
                // feeding this kind need a third group too.
                b_2.F(match, "m");
                String value = (String) ((d_2) match.a()).get(1);
                String unit = (String) ((d_2) match.a()).get(3);
                return UnitConverter.convert(this.converter, value, true) + unit;
            case 24:
                b_2.F(match, "it");
                // Converts the entire matched text with the false flag, so this kind needs no
                // capture groups.
                String group = match.a.group();
                b_2.E(group, "matchResult.group()");
                return UnitConverter.convert(this.converter, group, false);
            case 25:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), false)).append((String) ((d_2) match.a()).get(3)).toString();
            case 26:
                b_2.F(match, "it");
                // A fraction is read denominator first. With group 1 = 3 and group 2 = 4 this
                // returns convert(4) + "分之" + convert(3).
                String numerator = (String) ((d_2) match.a()).get(1);
                return UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(2), true) + "分之" + UnitConverter.convert(this.converter, numerator, true);
            case 27:
                b_2.F(match, "it");
                // The percent marker comes before the number, so the prefix is built first.
                return "百分之" + UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true);
            case 28:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("摄氏度").toString();
            default:
                // Kind 29 and every larger or negative kind end up here.
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append((char) 24230).toString();
        }
    }

    @Override
    public final Object f(Object obj) {
        switch (this.kind) {
            case 0:
                return format((e_2) obj);
            case 1:
                return format((e_2) obj);
            case 2:
                return format((e_2) obj);
            case 3:
                return format((e_2) obj);
            case 4:
                return format((e_2) obj);
            case 5:
                return format((e_2) obj);
            case 6:
                return format((e_2) obj);
            case 7:
                return format((e_2) obj);
            case 8:
                return format((e_2) obj);
            case 9:
                return format((e_2) obj);
            case 10:
                return format((e_2) obj);
            case 11:
                return format((e_2) obj);
            case 12:
                return format((e_2) obj);
            case 13:
                return format((e_2) obj);
            case 14:
                return format((e_2) obj);
            case 15:
                return format((e_2) obj);
            case 16:
                return format((e_2) obj);
            case 17:
                return format((e_2) obj);
            case 18:
                return format((e_2) obj);
            case 19:
                return format((e_2) obj);
            case 20:
                return format((e_2) obj);
            case 21:
                return format((e_2) obj);
            case 22:
                return format((e_2) obj);
            case 23:
                return format((e_2) obj);
            case 24:
                return format((e_2) obj);
            case 25:
                return format((e_2) obj);
            case 26:
                return format((e_2) obj);
            case 27:
                return format((e_2) obj);
            case 28:
                return format((e_2) obj);
            default:
                return format((e_2) obj);
        }
    }
}
