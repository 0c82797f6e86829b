/*
 * Fixed integer resource ids for three colors, kept as constants.
 */
package app.resid;

public final class ColorIds {

	public static final int COLOR_FIRST = 2131099791;
	public static final int COLOR_SECOND = 2131099792;
	public static final int COLOR_THIRD = 2131099793;
}
