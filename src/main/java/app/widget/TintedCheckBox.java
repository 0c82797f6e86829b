package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import attr.AttrUtil;
import color.ColorUtil;
import theme.StyleHelper;

import app.res.AttrRes;
import app.res.StyleRes;
import app.res.StyleableRes;

/**
 * Checkbox whose button tint can come from a buttonTint attribute or from theme colors.
 */
public class TintedCheckBox extends g_2 {

	private static final int DEF_STYLE = StyleRes.CHECKBOX_STYLE_RES;
	/**
	 * Row i pairs with colors[i], and ColorStateList uses the first matching row, so the
	 * enabled/checked order matters.
	 */
	private static final int[][] TINT_STATES = {
			{android.R.attr.state_enabled, android.R.attr.state_checked},
			{android.R.attr.state_enabled, -android.R.attr.state_checked},
			{-android.R.attr.state_enabled, android.R.attr.state_checked},
			{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
	private ColorStateList materialTintList;
	private boolean useMaterialTheme;
	
	public TintedCheckBox(Context context, AttributeSet attrs) {
		this (context, attrs, AttrRes.CHECKBOX_STYLE_ATTR);
	}
	
	public TintedCheckBox (Context context, AttributeSet attrs, int defStyleAttr) {
		super (StyleHelper.wrap(context, attrs, defStyleAttr, DEF_STYLE), attrs, defStyleAttr);
		Context ctx = getContext();
		
		TypedArray array = com.google.android.material.internal.j_2.h(ctx, attrs, 
															  StyleableRes.TINTED_CHECKBOX, 
															  defStyleAttr, DEF_STYLE);
		// An explicit tint from attributes is applied only when it is present.
		if (array.hasValue(StyleableRes.BUTTON_TINT)) {
			androidx.core.widget.c_2.c(this, AttrUtil.getColorStateList(ctx, array, StyleableRes.BUTTON_TINT));
		}
		
		useMaterialTheme = array.getBoolean(StyleableRes.USE_MATERIAL_THEME, false);
		// Recycled after the last read; the array must not be read afterwards.
		array.recycle();
	}

	private ColorStateList getMaterialThemeColorsTintList() {
		// Built once and cached, so theme colors resolved later are not picked up.
		if (materialTintList == null) {
			int[][] arrStates = TINT_STATES;
			int[] colors = new int[arrStates.length];
			int colorControlActivated = ColorUtil.resolveColor(this, AttrRes.COLOR_CONTROL_ACTIVATED);
			int colorControlNormal = ColorUtil.resolveColor(this, AttrRes.COLOR_CONTROL_NORMAL);
			int colorSurface = ColorUtil.resolveColor(this, AttrRes.COLOR_ON_SURFACE);
			
			colors[0] = ColorUtil.blendColors(colorControlNormal, colorControlActivated, 1f);
			colors[1] = ColorUtil.blendColors(colorControlNormal, colorSurface, 0.54f);
			// Both disabled rows use the same 0.38 blend, so disabled looks the same checked or
			// not.
			colors[2] = ColorUtil.blendColors(colorControlNormal, colorSurface, 0.38f);
			colors[3] = ColorUtil.blendColors(colorControlNormal, colorSurface, 0.38f);
			materialTintList = new ColorStateList(arrStates, colors);
		}
		return materialTintList;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Theme colors are applied on attach only when requested by the attribute or a setter.
		if (useMaterialTheme) {
			if (androidx.core.widget.c_2.b(this) == null)
			{
				setUseMaterialThemeColors(true);
			}
		}
	}
	
	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialTheme = useMaterialThemeColors;
		androidx.core.widget.c_2.c(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
	}
}
