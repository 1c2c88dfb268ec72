package app.g2p;

import k5.l_2;

import l5.h_2;

import r5.d_2;

import r5.e_2;

import uniffi.memory_uniffi.MemoryUtil;

import v1.UnitConverter;

// Spells out a matched number and appends the unit selected by kind.
public final class RareUnitFormatter extends h_2 implements l_2 {

    /**
     * 0 selects the speed unit; any other value selects the area unit.
     */
    public final int kind;

    public final UnitConverter converter;

    public RareUnitFormatter(UnitConverter converter, int kind) {
        super(1);
        this.kind = kind;
        this.converter = converter;
    }

    /**
     * Group 1 of the match must hold the number. The unit is appended after the converted number.
     */
    public final String format(e_2 match) {
        switch (this.kind) {
            case 0:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("公里每小时").toString();
            default:
                return MemoryUtil.checkedBuilder(match, "it").append(UnitConverter.convert(this.converter, (String) ((d_2) match.a()).get(1), true)).append("平方毫米").toString();
        }
    }

    @Override
    public final Object f(Object obj) {
        switch (this.kind) {
            case 0:
                return format((e_2) obj);
            default:
                return format((e_2) obj);
        }
    }
}
