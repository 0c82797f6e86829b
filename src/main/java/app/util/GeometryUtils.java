package app.util;

public class GeometryUtils {

	public static double angle(float x1, float y1, float x2, float y2) {
		// Result is in radians, from -pi to pi, measured from the positive x axis.
		return Math.atan2(y2 - y1, x2 - x1);
	}

	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	public static double speed(float x1, float y1, float x2, float y2, long timeBegin) {
		double moved = distance(x1, y1, x2, y2);
		long elapsed = System.currentTimeMillis() - timeBegin;

		/** 경과 시간이 음수인 경우 0을 리턴한다. */
		if (elapsed < 0) {
			return 0.0;
		}

		// Distance per millisecond; when elapsed is 0 this gives Infinity, or NaN for no movement.
		return (moved / elapsed);
	}
}
