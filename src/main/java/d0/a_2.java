package d0;

/**
 * i0 is the barrier type (0 to 3), j0 whether gone widgets count, and k0 the margin.
 */
public class a_2
  extends i_2
{
  private int i0 = 0;
  private boolean j0 = true;
  private int k0 = 0;
  
  public boolean H0()
  {
    return j0;
  }
  
  public int I0()
  {
    return i0;
  }
  
  public int J0()
  {
    return k0;
  }
  
  // Flag each referenced widget with the barrier's axis (0 for types 0/1, 1 for types 2/3)
  protected void K0()
  {
    for (int i = 0; i < h0; i++)
    {
      e_2 widget = g0[i];
      switch (i0)
      {
      default: 
        break;
      case 0: 
      case 1: 
        widget.l0(0, true);
        break;
      case 2: 
      case 3: 
        widget.l0(1, true);
      }
    }
  }
  
  public void L0(boolean allowsGoneWidgets)
  {
    j0 = allowsGoneWidgets;
  }
  
  public void M0(int barrierType)
  {
    i0 = barrierType;
  }
  
  public void N0(int margin)
  {
    k0 = margin;
  }
  
  @Override
  public void f(c0.d_2 solver)
  {
    // G is reordered so G[i0] selects the barrier edge. Types 0 and 1 use y/A; types 2 and 3 use
    // z/B.
    G[0] = y;
    G[2] = z;
    G[1] = A;
    G[3] = B;
    for (int i = 0; i < G.length; i++) {
      G[i].g = solver.q(G[i]);
    }
    // For an out-of-range type, anchor variables are still created but no constraints are added.
    if ((i0 < 0) || (i0 >= 4)) {
      return;
    }
    d_2 barrierAnchor = G[i0];
    // A referenced widget that is MATCH_CONSTRAINT on this axis with both ends connected sets the
    // flag on the inequalities and prevents strength 5.
    boolean hasMatchConstraint = false;
    for (int i = 0; i < h0; i++)
    {
      e_2 widget = g0[i];
      if (j0 || widget.g())
      {
        if (((i0 == 0) || (i0 == 1)) && 
          (widget.w() == e_2.b_2.MATCH_CONSTRAINT) && (widget.y.d != null) && (widget.A.d != null)) {
          hasMatchConstraint = true;
          break;
        }
        if (((i0 == 2) || (i0 == 3)) && 
          (widget.K() == e_2.b_2.MATCH_CONSTRAINT) && (widget.z.d != null) && (widget.B.d != null)) {
          hasMatchConstraint = true;
          break;
        }
      }
    }
    boolean horizontalConnected = (y.h()) || (A.h());
    boolean verticalConnected = (z.h()) || (B.h());
    boolean strongEquality = false;
    if (!hasMatchConstraint) {
      if (((i0 == 0) && (horizontalConnected)) || ((i0 == 2) && (verticalConnected)) || ((i0 == 1) && (horizontalConnected)) || ((i0 == 3) && (verticalConnected))) {
        strongEquality = true;
      }
    }
    int strength = strongEquality ? 5 : 4;
    for (int i = 0; i < h0; i++)
    {
      e_2 widget = g0[i];
      if (j0 || widget.g())
      {
        c0.i_2 variable = solver.q(widget.G[i0]);
        widget.G[i0].g = variable;
        int anchorMargin = 0;
        // The widget's anchor margin counts only when that anchor is connected to this barrier.
        if ((widget.G[i0].d != null) && (widget.G[i0].d.b == this)) {
          anchorMargin = widget.G[i0].e + 0;
        }
        if ((i0 == 0) || (i0 == 2)) {
          solver.i(barrierAnchor.g, variable, k0 - anchorMargin, hasMatchConstraint);
        } else {
          solver.g(barrierAnchor.g, variable, k0 + anchorMargin, hasMatchConstraint);
        }
        solver.e(barrierAnchor.g, variable, k0 + anchorMargin, strength);
      }
    }
    // Ties the barrier's two edges on its axis together at strength 8, then to K's anchors at
    // strengths 4 and 0.
    if (i0 == 0)
    {
      solver.e(A.g, y.g, 0, 8);
      solver.e(y.g, K.A.g, 0, 4);
      solver.e(y.g, K.y.g, 0, 0);
    }
    else if (i0 == 1)
    {
      solver.e(y.g, A.g, 0, 8);
      solver.e(y.g, K.y.g, 0, 4);
      solver.e(y.g, K.A.g, 0, 0);
    }
    else if (i0 == 2)
    {
      solver.e(B.g, z.g, 0, 8);
      solver.e(z.g, K.B.g, 0, 4);
      solver.e(z.g, K.z.g, 0, 0);
    }
    else if (i0 == 3)
    {
      solver.e(z.g, B.g, 0, 8);
      solver.e(z.g, K.z.g, 0, 4);
      solver.e(z.g, K.B.g, 0, 0);
    }
  }
  
  @Override
  public boolean g()
  {
    return true;
  }
  
  @Override
  public String toString()
  {
    String str = "[Barrier] " + p() + " {";
    for (int i = 0; i < h0; i++)
    {
      e_2 widget = g0[i];
      if (i > 0) {
        str = str + ", ";
      }
      str = str + widget.p();
    }
    str = str + "}";
    return str;
  }
}
