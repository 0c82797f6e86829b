package app.barrier;

import java.util.Arrays;

/**
 * Subclasses of this class will implement different helpers (such as Barrier)
 */
public class ConstraintHelper extends LayoutWidget implements Helper {

  /**
   * Only the first childCount entries are valid. Capacity doubles when full, for example 4 to 8 on
   * the fifth add.
   */
  public LayoutWidget[] children = new LayoutWidget[4];
  public int childCount = 0;

  @Override
  public void layout(LayoutContainer container) {
  }

  @Override
  public void addChild(LayoutWidget widget) {
    // Self and null are ignored. Duplicates are not checked, so a widget can be held twice.
    if (widget == this) {
      return;
    }
    if (widget == null) {
      return;
    }
    if (childCount + 1 > children.length) {
      children = Arrays.copyOf(children, children.length * 2);
    }
    children[childCount] = widget;
    childCount += 1;
  }

  @Override
  public void clearChildren() {
    childCount = 0;
    Arrays.fill(children, null);
	}
}
