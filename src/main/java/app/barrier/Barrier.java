package app.barrier;

/**
 * Helper that marks the widgets it holds as being part of a barrier.
 */
public class Barrier extends ConstraintHelper {

	private boolean resolved = false;

  public Barrier() {
    super();
    new e0.b_2.a_2();
  }

  public void updateChildren() {
    // Null slots are skipped. Every layout pass marks each held widget as being in a barrier.
    for (int i = 0; i < childCount; i++) {
      LayoutWidget widget = children[i];
      if (widget == null) {
        continue;
      }
      widget.setInBarrier(true);
    }
  }

  public boolean isResolved() {
    return resolved;
  }
  
  @Override
  public void layout(LayoutContainer container) {
    updateChildren();
  }
}
