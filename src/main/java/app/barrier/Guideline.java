package app.barrier;

import android.widget.LinearLayout;

import app.solver.LayoutSolver;
import app.solver.SolverVariable;

/**
 * Zero-thickness widget with one anchor. At most one of guidePercent, guideBegin and guideEnd is
 * set; the others hold -1, meaning unset.
 */
public class Guideline extends LayoutWidget {
  protected float guidePercent = -1;
  protected int guideBegin = -1;
  protected int guideEnd = -1;
  private Anchor anchor = verticalSlot;

  private int orientation = LinearLayout.HORIZONTAL;

  /**
   * Every slot in anchorArray points at the single anchor, so any lookup through the array
   * resolves to it.
   */
  public Guideline() {
    anchorList.clear();
    anchorList.add(anchor);
    final int max = anchorArray.length;
    for (int i = 0; i < max; i++) {
      anchorArray[i] = anchor;
    }
  }

  @Override
  public void applyConstraints(LayoutSolver layoutSolver) {
    final LayoutWidget parent = getParent();
    if (parent == null) {
      return;
    }
    // The solved anchor value gives x for a vertical guideline and y for a horizontal one. The
    // other coordinate and one size are zero.
    int position = layoutSolver.getValue(anchor);
    if (orientation == LinearLayout.VERTICAL) {
      setX(position);
      setY(0);
      setWidth(getParent().getWidth());
      setHeight(0);
    } else {
      setX(0);
      setY(position);
      setHeight(getParent().getHeight());
      setWidth(0);
    }
  }

  public int getOrientation() {
    return orientation;
  }

  /**
   * @return the begin offset
   */
  public int getGuideBegin() {
    return guideBegin;
  }

  /**
   * @return the end offset
   */
  public int getGuideEnd() {
    return guideEnd;
  }

  /**
   * @return the content percent
   */
  public float getGuidePercent() {
    return guidePercent;
  }

  /**
   * Set the begin offset
   *
   * @param margin
   */
  public void setGuideBegin(int margin) {
    // Negative margins are ignored. A valid margin clears the other two modes, so only one mode
    // stays active.
    if (margin > -1) {
      guidePercent = -1;
      guideBegin = margin;
      guideEnd = -1;
    }
  }

  /**
   * Set the end offset
   *
   * @param margin
   */
  public void setGuideEnd(int margin) {
    if (margin > -1) {
      guidePercent = -1;
      guideBegin = -1;
      guideEnd = margin;
    }
  }

  /**
   * Set the content percent
   *
   * @param ratio
   */
  public void setGuidePercent(float ratio) {
    // Any ratio above -1 is accepted, and it clears both offsets.
    if (ratio > -1) {
      guidePercent = ratio;
      guideBegin = -1;
      guideEnd = -1;
    }
  }

  public void setOrientation(int orientation) {
    // An unchanged orientation returns early and keeps the current anchor lists.
    if (this.orientation == orientation) {
      return;
    }
    this.orientation = orientation;
    anchorList.clear();
    this.anchor = this.orientation == LinearLayout.VERTICAL ? horizontalSlot : verticalSlot;
    anchorList.add(anchor);
    final int max = anchorArray.length;
    for (int i = 0; i < max; i++) {
      anchorArray[i] = anchor;
    }
  }

  /**
   * Add this guideline to the solver
   *
   * @param layoutSolver
   */
  @Override
  public void addToSolver(LayoutSolver layoutSolver) {
    LayoutContainer parent = (LayoutContainer) getParent();
    if (parent == null) {
      return;
    }
    // Defaults are the horizontal axis (LEFT/RIGHT, dimensionBehaviours[0]). A horizontal
    // guideline switches to TOP/BOTTOM and index 1.
    Anchor parentLeft = parent.getAnchor(Anchor.Type.LEFT);
    Anchor parentRight = parent.getAnchor(Anchor.Type.RIGHT);
    LayoutWidget p = parentWidget;
    boolean guidelineUseRs =
        p != null && p.dimensionBehaviours[0] == DimensionBehaviour.WRAP_CONTENT;

    if (orientation == LinearLayout.HORIZONTAL) {
      parentLeft = parent.getAnchor(Anchor.Type.TOP);
      parentRight = parent.getAnchor(Anchor.Type.BOTTOM);
      p = parentWidget;
      guidelineUseRs =
          p != null && p.dimensionBehaviours[1] == DimensionBehaviour.WRAP_CONTENT;
    }
    // Checked in order: begin, then end, then percent. The setters keep only one of them set
    // anyway.
    if (guideBegin != -1) {
      SolverVariable resultStart = layoutSolver.createVariable(anchor);
      SolverVariable result = layoutSolver.createVariable(parentLeft);
      int begin = guideBegin;
      layoutSolver.addEquality(resultStart, result, begin, 8);
      // When the parent wraps content, an extra inequality ties the parent's far edge to the
      // guideline.
      if (guidelineUseRs) {
        result = layoutSolver.createVariable(parentRight);
        layoutSolver.addGreaterThan(result, resultStart, 0, 5);
      }
    } else if (guideEnd != -1) {
      SolverVariable resultStart = layoutSolver.createVariable(anchor);
      SolverVariable resultEnd = layoutSolver.createVariable(parentRight);
      // Negated because the offset is measured back from the far edge. For example, guideEnd 20
      // places the anchor at parentRight - 20.
      int end = -guideEnd;
      layoutSolver.addEquality(resultStart, resultEnd, end, 8);
      if (guidelineUseRs) {
        layoutSolver.addGreaterThan(resultStart, layoutSolver.createVariable(parentLeft), 0, 5);
        layoutSolver.addGreaterThan(resultEnd, resultStart, 0, 5);
      }
    } else if (guidePercent != -1) {
      layoutSolver.addConstraint(LayoutSolver.createPercentEquality(layoutSolver, layoutSolver.createVariable(anchor), layoutSolver.createVariable(parentRight), guidePercent));
    }
  }

  @Override
  public boolean isGuideline() {
    return true;
  }

  @Override
  public Anchor getAnchor(Anchor.Type type) {
    // Asking for an anchor on the other axis falls through to the AssertionError. For example, TOP
    // on a vertical guideline throws.
    switch (type) {
      case LEFT:
      case RIGHT:
        if (orientation == LinearLayout.VERTICAL) {
          return anchor;
        }
        break;
      case TOP:
      case BOTTOM:
        if (orientation == LinearLayout.HORIZONTAL) {
          return anchor;
        }
        break;
      case BASELINE:
      case CENTER:
      case CENTER_X:
      case CENTER_Y:
      case NONE:
        return null;
    }
    throw new AssertionError(type.name());
  }
}
