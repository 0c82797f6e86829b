/*
 * Caches screen density and pixel size as static defaults (1.5, 480x800) until initMetrics
 * overwrites them from the context's display metrics. The conversion and offset methods read only
 * these cached values, so initMetrics should run before them.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DisplayUtils {

	private static float density = 1.5f;
	private static int screenWidth = 480;
	private static int screenHeight = 800;

	public static int dpToPx(int dp) {
		// Truncates toward zero: 10 dp at density 1.5 gives 15 px.
		return (int) (dp * density);
	}

	public static float getDensity() {
		return density;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getAdjustedOffset(int nOffset) {
		int val = 0;
		// A height of exactly 480 gives the negated px offset, a height above 800 gives the
		// positive one, and any other height gives 0.
		if (screenHeight == 480) {
			val = -1 * dpToPx(nOffset);
		}
		else if (screenHeight > 800) {
			val = 1 * dpToPx(nOffset);
		}
		return val;
	}

	public static int getDefaultOffset() {
		int val = 0;
		if (screenWidth >= 600) {
			val = dpToPx(10);
		}
		return val;
	}

	/**
	 * 밀도 고유의 픽셀 값을 밀도 독립적 픽셀로 변환시킨다.
	 * 
	 * @param px values in device dependent pixels
	 * @return a px value converted to dps
	 */
	public static int pxToDp(int px) {
		return Math.round(px / density);
	}

	public static void initMetrics(Context context) {
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			density = metrics.density;
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
		catch (Exception ignored) {
		}
	}

	public static void loadVisibleFrame(Activity activity) {

		try {
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		}
		catch (Exception ignored) {
		}
	}
}
