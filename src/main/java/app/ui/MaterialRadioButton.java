package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.h0_2;

import com.obdalio.urbanfriendshipstory.R;

import j3.a_2;

import app.crash.k_2;

import s5.t_2;

import y3.b_2;

public final class MaterialRadioButton extends h0_2 {
    /**
     * Each row here pairs with the entry at the same index in the colors array built below, so
     * reordering one requires reordering the other.
     */
    public static final int[][] STATE_LISTS = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        super(k_2.s(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        // Attributes are read through the context the view was built with, which is the one passed
        // to super, not the original argument.
        context = getContext();
        TypedArray obtainThemedAttributes = k_2.q(context, attributeSet, a_2.p, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // The tint from attribute index 0 is applied only when present. Index 1 defaults to false.
        if (obtainThemedAttributes.hasValue(0)) {
            m0.b_2.c(this, b_2.P(context, obtainThemedAttributes, 0));
        }
        this.useMaterialThemeColors = obtainThemedAttributes.getBoolean(1, false);
        // Recycled only after both reads; the TypedArray must not be touched afterwards.
        obtainThemedAttributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme colors resolved at first use stay fixed for this view.
        if (this.materialThemeTintList == null) {
            int controlActivated = t_2.J(this, R.attr.colorControlActivated);
            int onSurface = t_2.J(this, R.attr.colorOnSurface);
            int surface = t_2.J(this, R.attr.colorSurface);
            // Colors for enabled/disabled and checked/unchecked, layered over the surface color
            int[] colors = {t_2.a0(surface, controlActivated, 1.0F), t_2.a0(surface, onSurface, 0.54F), t_2.a0(surface, onSurface, 0.38F), t_2.a0(surface, onSurface, 0.38F)};
            this.materialThemeTintList = new ColorStateList(STATE_LISTS, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme tint only when m0.b_2.a returns null, so a tint already set from the
        // attribute or by code is left in place.
        if (this.useMaterialThemeColors && m0.b_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        // Passing false sets the tint to null, which also drops a tint that came from the XML
        // attribute.
        m0.b_2.c(this, z ? getMaterialThemeColorsTintList() : null);
    }
}
