package ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

import ui.attr.AttrResolver;

/**
 * Application color utility functions to simplify accessing colors
 */
public class ColorUtil {

	@ColorInt
	public static int getThemeAttrValue(Context context, @AttrRes int attrRes, @ColorInt int fallback) {
		// Returns the raw data field. The fallback is used only when the attribute does not
		// resolve.
		TypedValue typedValue = AttrResolver.resolveAttr(context, attrRes);
		if (typedValue != null) {
			return typedValue.data;
		}
		return fallback;
	}

	@ColorInt
	public static int getResourceColor(Context context, @AttrRes int attrRes, String fallback) {
		return AttrResolver.resolveColor(context, attrRes, fallback);
	}

	@ColorInt
	public static int getViewThemeAttr(View view, @AttrRes int attrRes) {
		return AttrResolver.resolveViewColor(view, attrRes);
	}

	@ColorInt
	public static int getViewThemeAttrOrDefault(View view, @AttrRes int attrRes, @ColorInt int fallback) {
		return getThemeAttrValue(view.getContext(), attrRes, fallback);
	}

	@ColorInt
	public static int blendColors(@ColorInt int findColor, @ColorInt int baseColor) {
		// The arguments reach the helper in the opposite order, base color first.
		return k0.a_2.b(baseColor, findColor);
	}

	@ColorInt
	public static int blendWithAlpha(@ColorInt int baseColor, @ColorInt int findColor, @FloatRange(from = 0.0, to = 1.0) float alphaPercent) {
		// Scales the second color's alpha. For example, alpha 200 with 0.5 becomes 100.
		int alphaInt = Math.round(Color.alpha(findColor) * alphaPercent);
		int blend = k0.a_2.d(findColor, alphaInt);
		return blendColors(baseColor, blend);
	}

	@ColorInt
	public static int blendViewColors(View view, @AttrRes int color1Resource, @AttrRes int color2Resource, @FloatRange(from = 0.0, to = 1.0) float alphaPercent) {
		// The first attribute is the base. The second is the one whose alpha is scaled.
		@ColorInt int baseColor = getViewThemeAttr(view, color1Resource);
		@ColorInt int findColor = getViewThemeAttr(view, color2Resource);
		return blendWithAlpha(baseColor, findColor, alphaPercent);
	}
}
