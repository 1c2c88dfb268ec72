/*
 * A radio button that wraps its context in a Material theme overlay and reads a button tint and a
 * theme-colors flag from attributes. It can replace the button tint with one built from theme
 * colors. That tint list is built on first request and cached, and onAttachedToWindow applies it
 * when the flag is set.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.obdalio.urbanfriendshipstory.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;

import app.crash.ComponentUtils;



public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Four state sets, in the order the colors array follows: enabled and checked, enabled and
     * unchecked, disabled and checked, disabled and unchecked; a negated attribute means that
     * state must be absent.
     */
    public static final int[][] STATE_LISTS = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        super(ComponentUtils.createThemeOverlayContext(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        // Rebinds context to the overlay-wrapped context from the super call, so the attributes
        // and colors below resolve against the overlay theme.
        context = getContext();
        TypedArray attributes = ComponentUtils.obtainThemedAttributes(context, attributeSet, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 is read as a color state list and index 1 as the flag, which defaults to false;
        // the array is recycled afterwards and must not be read later.
        if (attributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, attributes, 0));
        }
        this.useMaterialThemeColors = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and reused, so later theme changes do not refresh the cached list.
        if (this.materialThemeTintList == null) {
            int controlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int onSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int surface = MaterialColors.getColor(this, R.attr.colorSurface);
            // Colors for enabled/disabled and checked/unchecked, layered over the surface color
            int[] colors = {MaterialColors.layer(surface, controlActivated, 1.0F), MaterialColors.layer(surface, onSurface, 0.54F), MaterialColors.layer(surface, onSurface, 0.38F), MaterialColors.layer(surface, onSurface, 0.38F)};
            this.materialThemeTintList = new ColorStateList(STATE_LISTS, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme tint only when no button tint is set, so a tint already set from the
        // attribute or by code is left in place.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears the button tint to null, which also removes a tint that came from
        // the attribute.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
