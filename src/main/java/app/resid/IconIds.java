/*
 * A fixed integer resource id for one icon, kept as a constant.
 */
package app.resid;

public final class IconIds {
	public static final int ICON = 2130903717;
}
