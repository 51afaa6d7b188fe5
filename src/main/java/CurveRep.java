/**
 * CurveRep holds the clipped graphical representation of points, lines and conics as an array of CurvePrimitive.
 */
public class CurveRep {

  /**
   * Flatness tolerance for conic arcs, in coordinate units.
   */
  private double alpha = .1;
  private double xmin = -1, ymin = -1, xmax =
      1, ymax =
      1;
  /**
   * Relative threshold below which values count as zero in addPoint and addLine.
   */
  private double epsilon = 1e-6;
  /**
   * P[] is an array of CurvePrimitive: CurvePrimitive is a set of ordered points located on a conic (2 points for a
   * segment).
   * <br>Allocation of this array is done with newPrimitive.
   */
  public CurvePrimitive[] P = null;
  private int nP = 0, maxP = 0;
  private final int incP = 20;

  /**
   * Conic type codes compared against ConicElements.type.
   */
  static final int ZERO = 0;
  static final int CROSSING_LINES = 1;
  static final int PARALLEL_LINES = 2;
  static final int INF_LINE = 3;
  static final int DBLE_INF = 4;
  static final int DBLE_LINE = 5;
  static final int EMPTY = 6;
  static final int POINT = 7;
  static final int ELLIPSE = 8;
  static final int HYPERBOLA = 9;
  static final int PARABOLA = 10;

  /**
   * A clipping code packs three states into separate nibbles: domain in bits 0-3, x slab in 4-7
   * and y slab in 8-11. An event's event field holds exactly one IN or OUT flag.
   */
  private static final int DOMAIN_MASK = 0xF, XCLIP_MASK = 0xF0, YCLIP_MASK = 0xF00;
  private static final int DOMAIN_IN = 0x1, DOMAIN_OUT = 0x2;
  private static final int XCLIP_IN = 0x10, XCLIP_OUT = 0x20;
  private static final int YCLIP_IN = 0x100, YCLIP_OUT = 0x200;
  /**
   * Room for 4 domain events plus at most 2 crossings on each of the 4 box sides.
   */
  private ClippingEvent clippingEvent[] = new ClippingEvent[12];
  private int nClippingEvents = 0;

  /**
   * Releases the array of CurvePrimitive.
   *
   * @throws Throwable
   *     if any occur
   */
  protected void finalize() throws Throwable {
    P = null;
    super.finalize();
  }

  /**
   * Accessor for alpha.
   *
   * @return
   *     the current alpha value
   */
  public double getAlpha() {
    return alpha;
  }

  /**
   * Modifier for alpha.
   *
   * @param a
   *     the requested alpha value
   */
  public void setAlpha(final double a) {
    alpha = a;
  }

  /**
   * Accessor for epsilon.
   *
   * @return
   *     the current epsilon value
   */
  public double getEpsilon() {
    return epsilon;
  }

  /**
   * Modifier for epsilon.
   *
   * @param epsi
   *     the requested epsilon value
   */
  public void setEpsilon(final double epsi) {
    epsilon = epsi;
  }

  /**
   * Sets the bounding box used for clipping.
   *
   * @param xmn
   *     the requested left boundary coordinate.
   * @param ymn
   *     the requested down boundary coordinate.
   * @param xmx
   *     the requested right boundary coordinate.
   * @param ymx
   *     the requested up boundary coordinate.
   */
  public void setBoundingBox(final double xmn, final double ymn, final double xmx, final double ymx) {
    xmin = xmn;
    xmax = xmx;
    ymin = ymn;
    ymax = ymx;
  }

  /**
   * Returns the current number of primitives in array P.
   *
   * @return
   *     (int) nP
   */
  public int getNPrimitives() {
    return nP;
  }

  /**
   * Appends a primitive of type newType and returns it. P grows in steps of incP (20), and the
   * entries of the old array are nulled after copying.
   */
  private CurvePrimitive newPrimitive(final int newType) {
    if (nP == maxP) {

      // Allocate more space in array
      final CurvePrimitive[] cpBig = new CurvePrimitive[maxP + incP];
      for (int i = 0; i < nP; i++) {
        cpBig[i] = P[i];
        P[i] = null;
      }
      P = cpBig;
      maxP += incP;
    }
    return P[nP++] = new CurvePrimitive(newType);
  }

  /**
   * Empties array P.
   */
  public void empty() {
    for (int i = 0; i < nP; i++) {
      P[i] = null;
    }
    // After this, the next newPrimitive allocates a fresh array of 20.
    P = null;
    maxP = 0;
    nP = 0;
  }

  /**
   * Adds a single-point primitive to array P, defined by the homogeneous cartesian coordinates pL[0,1,2].
   *
   * @param pL
   *     coordinates of the point in the projective plane.
   */
  public void addPoint(final double[] pL) {
    // The homogeneous point (X,Y,W) becomes (X/W, Y/W). When |W| is not above epsilon·(|X|+|Y|),
    // the point is treated as at infinity and nothing is added.
    final double sumThreshold = Math.abs(pL[0]) + Math.abs(pL[1]);
    if (Math.abs(pL[2]) > epsilon * sumThreshold) {
      newPrimitive(1).addPoint(pL[0] / pL[2], pL[1] / pL[2], 0.);
    }
  } // addPoint

  /**
   * Adds the part of the line A.x+B.y+C=0 that lies inside the bounding box to array P.
   *
   * @param coefs
   *     vector of the line coefficients {A,B,C}.
   */
  public void addLine(final double[] coefs) {
    final double[] lineCoef = new double[3];

    // Scaling by the L1 norm keeps A, B and C within [-1,1], so epsilon acts as a relative
    // threshold.
    final double sumThreshold = Math.abs(coefs[0]) + Math.abs(coefs[1]) + Math.abs(coefs[2]);
    if (sumThreshold < epsilon) { // Null vector coefficient
      return;
    }

    for (int i = 0; i < 3; i++) {
      lineCoef[i] = coefs[i] / sumThreshold;
    } // LINE=line/||line||

    if (Math.abs(lineCoef[0]) < epsilon && Math.abs(lineCoef[1]) < epsilon) { // Line at infinity
      return;
    }
    double x01, y01;
    // The base point is taken on the axis whose coefficient is larger, so the division is by the
    // larger of |A| and |B|.
    if (Math.abs(lineCoef[0]) > Math.abs(lineCoef[1]))
      // Point of the line on the x axis
    {
      x01 = -lineCoef[2] / lineCoef[0];
      y01 = 0.;
    } else
      // Point of the line on the y axis
    {
      x01 = 0.;
      y01 = -lineCoef[2] / lineCoef[1];
    }

    // (dx,dy) = (-B,A) runs along the line, whose points are (x01+dx·t, y01+dy·t).
    final double dx = -lineCoef[1], dy = lineCoef[0];
    double t0min = -Double.MAX_VALUE, t1max = Double.MAX_VALUE, t0, t1;

    // Each slab narrows [t0min,t1max]. A negative direction component swaps which boundary gives
    // the lower limit. A component within epsilon of 0 adds no bound for that slab, and the line
    // is dropped when its base point lies outside it.
    if (dx > epsilon) {
      t0 = (xmin - x01) / dx;
      if (t0 > t0min) {
        t0min = t0;
      }
      t1 = (xmax - x01) / dx;
      if (t1 < t1max) {
        t1max = t1;
      }
    } else if (dx < -epsilon) {
      t0 = (xmin - x01) / dx;
      if (t0 < t1max) {
        t1max = t0;
      }
      t1 = (xmax - x01) / dx;
      if (t1 > t0min) {
        t0min = t1;
      }
    } else if (x01 < xmin || x01 > xmax) {
      return;
    }

    if (t0min > t1max) {
      return;
    }

    if (dy > epsilon) {
      t0 = (ymin - y01) / dy;
      if (t0 > t0min) {
        t0min = t0;
      }
      t1 = (ymax - y01) / dy;
      if (t1 < t1max) {
        t1max = t1;
      }
    } else if (dy < -epsilon) {
      t0 = (ymin - y01) / dy;
      if (t0 < t1max) {
        t1max = t0;
      }
      t1 = (ymax - y01) / dy;
      if (t1 > t0min) {
        t0min = t1;
      }
    } else if (y01 < ymin || y01 > ymax) {
      return;
    }

    // Intervals shorter than epsilon are dropped. For x+y-1=0 in the default box, the coefficients
    // scale to (1/3,1/3,-1/3), with base point (0,1) and direction (-1/3,1/3). The slabs give t in
    // [-3,0], the segment from (1,0) to (0,1).
    if (t0min + epsilon > t1max) {
      return;
    }
    // The third value stored with each point is its line parameter t.
    final CurvePrimitive cp = newPrimitive(PARALLEL_LINES);
    cp.addPoint(x01 + dx * t0min, y01 + dy * t0min, t0min);
    cp.addPoint(x01 + dx * t1max, y01 + dy * t1max, t1max);
  }

  // getRoots2
  /**
   * getRoots2 determines the roots of a second degree equation of the form:<br>0=a.x^2+b.x+c You need this method to
   * determine the intersection of a conic and a line, or of two conics.
   *
   * @param a
   *     coefficient of x^2
   * @param b
   *     coefficient of x
   * @param c
   *     constant coefficient
   * @param roots
   *     the 2 roots of the polynomial. Note: A value of Double.MAX_VALUE represents +/-infinity.
   * @return
   *     the number of roots found (0, 1 or 2).
   */
  public int getRoots2(final double a, final double b, final double c, final double[] roots) {
    int nRoots = 0;
    final double[] numerators = new double[2];
    final double[] denominants = new double[2];

    final double abcSum = Math.abs(a) + Math.abs(b) + Math.abs(c);
    // Dividing by |a|+|b|+|c| keeps the coefficients within [-1,1]. An equation whose sum is below
    // 1e-100 reports no roots.
    if (abcSum < 1.e-100) {
      return 0;
    }

    final double ao = a / abcSum, bo = b / abcSum, co = c / abcSum;

    final double halfb = -bo / 2.;
    final double det = halfb * halfb - ao * co;
    if (det <= -Double.MIN_VALUE) {
      nRoots = 0;
    } else if (det <= Double.MIN_VALUE) {
      nRoots = 1;
      numerators[0] = halfb;
      denominants[0] = ao;
    } else {
      nRoots = 2;
      final double sqrt = Math.sqrt(det);
      final double first = halfb + sqrt;
      final double secnd = halfb - sqrt;
      // Each root is formed with whichever denominator is larger in magnitude, ao or halfb±sqrt,
      // to avoid cancellation. roots[0] always equals (halfb-sqrt)/ao and roots[1] equals
      // (halfb+sqrt)/ao. For x^2-3x+2: abcSum=6, halfb=0.25 and sqrt≈0.0833, giving roots 1 and 2.
      if (Math.abs(first) > Math.abs(ao)) {
        numerators[0] = co;
        denominants[0] = first;
      } else {
        numerators[0] = secnd;
        denominants[0] = ao;
      }
      if (Math.abs(secnd) > Math.abs(ao)) {
        numerators[1] = co;
        denominants[1] = secnd;
      } else {
        numerators[1] = first;
        denominants[1] = ao;
      }
    }
    // When ao is 0, one denominator is 0, so a linear equation yields its root plus a
    // Double.MAX_VALUE root. Infinity is always coded with the positive sign.
    for (int i = 0; i < nRoots; i++) {
      if (Math.abs(denominants[i]) < 1.e-100) // +/-MAX_VALUE are coded as "infinity" roots
      {
        roots[i] = Double.MAX_VALUE;
      } else {
        roots[i] = numerators[i] / denominants[i];
      }
    }
    return nRoots;
  }

  /**
   * Returns the distance between points (x1,y1) and (x2,y2)
   *
   * @param x1
   *     first point coordinate
   * @param y1
   *     first point coordinate
   * @param x2
   *     second point coordinate
   * @param y2
   *     second point coordinate
   * @return
   *     the euclidean distance
   */
  public double distance(final double x1, final double y1, final double x2, final double y2) {
    return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
  }

  /**
   * The param method returns the parameter t associated with the conic point (Px,Py). The candidate parameters are the
   * roots obtained from the x and y coordinates; the one whose conic point is closest to (Px,Py) is returned, bounded
   * in magnitude to [1e-100, 1e100].
   *
   * @param px
   *     point x coordinate
   * @param py
   *     point y coordinate
   * @param C
   *     conic elements
   * @return
   *     parameter t corresponding to conic point (px,py)
   */
  public double param(final double px,
                      final double py,
                      final ConicElements C) {
    // Each coordinate equation becomes a quadratic in t by clearing the denominator of
    // pointParametre: t·x(t) for hyperbolas, (1+t^2)·x(t) for ellipses. Up to four candidate
    // roots, from x and from y, are mapped back to points, and the one nearest (px,py) wins. A
    // root of one coordinate alone may belong to another point with that same coordinate.
    double[] px1 = new double[2], px2 = new double[2];
    int nr1 = 0, nr2 = 0, indLPmin;

    switch (C.type) {
      case CROSSING_LINES:
      case HYPERBOLA:
        nr1 = getRoots2(C.ux, C.x0 - px, C.vx, px1);
        nr2 = getRoots2(C.uy, C.y0 - py, C.vy, px2);
        break;

      case PARALLEL_LINES:
      case DBLE_LINE:
      case PARABOLA:
        nr1 = getRoots2(C.ux * C.pk, C.vx, C.x0 - px, px1);
        nr2 = getRoots2(C.uy * C.pk, C.vy, C.y0 - py, px2);
        break;

      case ELLIPSE: {
        final double ex = px - C.x0 + C.ux;
        final double ey = py - C.y0 + C.uy;
        nr1 = getRoots2(ex, -2 * C.vx, -2 * C.ux + ex, px1);
        nr2 = getRoots2(ey, -2 * C.vy, -2 * C.uy + ey, px2);
        break;
      }

      default:
        break;
    }
    double closestDistance = Double.MAX_VALUE;
    indLPmin = 0;

    point[] lpointX = new point[nr1 + nr2];
    double[] t = new double[nr1 + nr2];
    int i, j;
    for (i = 0; i < nr1; i++) {
      lpointX[i] = pointParametre(px1[i], C);
      t[i] = px1[i];
    }
    for (j = 0; j < nr2; i++, j++) {
      lpointX[i] = pointParametre(px2[j], C);
      t[i] = px2[j];
    }
    // At least one root is needed: with none, t is empty and t[indLPmin] throws.
    for (i = 0; i < nr1 + nr2; i++) {
      if (distance(lpointX[i].x, lpointX[i].y, px, py) < closestDistance) {
        closestDistance = distance(lpointX[i].x, lpointX[i].y, px, py);
        indLPmin = i;
      }
    }
    // Clamping keeps the result away from 0 and infinity, where pointParametre divides by t for
    // hyperbolas. An exact 0 becomes -1e-100, and a Double.MAX_VALUE root becomes 1e100.
    if (Math.abs(t[indLPmin]) < 1e100 && Math.abs(t[indLPmin]) > 1e-100)

    {
      return t[indLPmin];
    } else if (Math.abs(t[indLPmin]) > 1e100) {
      if (t[indLPmin] > 0) {
        return 1e100;
      } else {
        return -1e100;
      }
    } else {
      if (t[indLPmin] > 0) {
        return 1e-100;
      } else {
        return -1e-100;
      }
    }
  }

  /**
   * The pointParametre returns the point of the conic associated with parameter t.
   *
   * @param t
   *     parametre
   * @param C
   *     conic elements
   * @return
   *     point classe
   */
  public point pointParametre(final double t, final ConicElements C) {
    // For the ellipse, t=0 gives (x0+ux, y0+uy) and t→±infinity gives (x0-ux, y0-uy), the points
    // used by its domain events. For the hyperbola, positive and negative t trace the two
    // branches.
    point lpoint = new point(0., 0.);
    switch (C.type) {

      case CROSSING_LINES:
      case HYPERBOLA:
        lpoint.x = C.x0 + C.ux * t + C.vx / t;
        lpoint.y = C.y0 + C.uy * t + C.vy / t;
        break;
      case PARALLEL_LINES:
      case DBLE_LINE:
      case PARABOLA:
        lpoint.x = C.x0 + t * (t * C.ux * C.pk + C.vx);
        lpoint.y = C.y0 + t * (t * C.uy * C.pk + C.vy);
        break;
      case ELLIPSE:
        lpoint.x = C.x0 - C.ux + 2 * (C.ux + (C.vx * t)) / (1 + t * t);
        lpoint.y = C.y0 - C.uy + 2 * (C.uy + (C.vy * t)) / (1 + t * t);
        break;
      default:
        break;
    }
    return (lpoint);
  }

  /**
   * Adds conic C to the final representation array P. Degenerate conics are added as lines or points; for ellipses,
   * hyperbolas and parabolas the crossings with the bounding box are computed as clipping events, sorted by parameter,
   * and each arc lying inside the box is added as a primitive.
   *
   * @param C
   *     conic elements
   */
  public void addConic(final ConicElements C) {
    double[] pL = new double[3];
    switch (C.type) {
      case EMPTY:
      case ZERO:
      case DBLE_INF:
        return;
      case INF_LINE:
      case DBLE_LINE:
        addLine(C.l1);
        return;
      case CROSSING_LINES:
      case PARALLEL_LINES:
        addLine(C.l1);
        addLine(C.l2);
        return;
      case POINT:
        pL[0] = C.x0;
        pL[1] = C.y0;
        pL[2] = 1.;
        addPoint(pL);
        return;
      case ELLIPSE:
        generateEllipseClippingEvents(C);
        break;
      case PARABOLA:
        generateParabolaClippingEvents(C);
        break;
      case HYPERBOLA:
        generateHyperbolaClippingEvents(C);
        break;
    } // switch

    sortClippingEvents(0, nClippingEvents);
    // Upward scan: each event records the state reached after it. A nibble stays 0 until an event
    // of that kind has been seen.
    int lock = 0;
    for (int i = 0; i < nClippingEvents; i++) {
      switch (clippingEvent[i].event) {
        case XCLIP_IN:
          lock = (lock & ~XCLIP_MASK) | XCLIP_IN;
          break;
        case XCLIP_OUT:
          lock = (lock & ~XCLIP_MASK) | XCLIP_OUT;
          break;
        case YCLIP_IN:
          lock = (lock & ~YCLIP_MASK) | YCLIP_IN;
          break;
        case YCLIP_OUT:
          lock = (lock & ~YCLIP_MASK) | YCLIP_OUT;
          break;
        case DOMAIN_IN:
          lock = (lock & ~DOMAIN_MASK) | DOMAIN_IN;
          break;
        case DOMAIN_OUT:
          lock = (lock & ~DOMAIN_MASK) | DOMAIN_OUT;
          break;
      } // switch
      clippingEvent[i].code = lock;
    } // upward scan

    // Downward scan: starting from the final state, undoing event i gives the state just before
    // it, which is the state after event i-1. This overwrites every upward code but the last one.
    // Events before the first crossing on an axis thereby get the state implied by the later
    // crossings. Afterwards lock holds the state before event 0.
    for (int i = nClippingEvents - 1; i >= 0; i--) {
      switch (clippingEvent[i].event) {
        case XCLIP_IN:
          lock = (lock & ~XCLIP_MASK) | XCLIP_OUT;
          break;
        case XCLIP_OUT:
          lock = (lock & ~XCLIP_MASK) | XCLIP_IN;
          break;
        case YCLIP_IN:
          lock = (lock & ~YCLIP_MASK) | YCLIP_OUT;
          break;
        case YCLIP_OUT:
          lock = (lock & ~YCLIP_MASK) | YCLIP_IN;
          break;
        case DOMAIN_IN:
          lock = (lock & ~DOMAIN_MASK) | DOMAIN_OUT;
          break;
        case DOMAIN_OUT:
          lock = (lock & ~DOMAIN_MASK) | DOMAIN_IN;
          break;
      } // switch
      if (i > 0) {
        clippingEvent[i - 1].code = lock;
      }
    } // downward scan

    // A nibble still 0 here means the conic produced no crossing on that axis at all.
    if ((lock & XCLIP_MASK) == 0 || (lock & YCLIP_MASK) == 0) // no clipping event in x or in y
    {
      // An unbounded curve with no crossing on one axis is treated as lying outside the box.
      if (C.type == HYPERBOLA || C.type == PARABOLA) {
        return;
      }
      // A closed curve without crossings in one direction is inside in that direction only if its center is
      int lockIn = 0;
      if ((lock & XCLIP_MASK) == 0) {
        if (C.x0 > xmin && C.x0 < xmax) {
          lockIn |= XCLIP_IN;
        } else {
          return;
        }
      }
      if ((lock & YCLIP_MASK) == 0) {
        if (C.y0 > ymin && C.y0 < ymax) {
          lockIn |= YCLIP_IN;
        } else {
          return;
        }
      }
      for (int i = 0; i < nClippingEvents; i++) {
        clippingEvent[i].code |= lockIn;
      }
    }

    int i = 0;
    while (i < nClippingEvents) {
      // An arc starts at each event whose state is inside the domain and both slabs, and ends at
      // the next event. Using i+1 relies on the final sorted event not being all-inside, which the
      // DOMAIN_OUT event at Double.MAX_VALUE provides.
      if (clippingEvent[i].code == (DOMAIN_IN | XCLIP_IN | YCLIP_IN)) {
        final CurvePrimitive lcp = newPrimitive(PARALLEL_LINES);
        switch (C.type) {
          case ELLIPSE:
          case PARABOLA:
            // Ellipse and parabola arcs are traced from event i+1 back to event i. Hyperbola arcs
            // on the t<0 branch run forward.
            addConicArc(C, lcp, clippingEvent[i + 1].x,
                clippingEvent[i + 1].y,
                clippingEvent[i].x, clippingEvent[i].y,
                true, 8,
                clippingEvent[i + 1].t, clippingEvent[i].t);
            break;
          case HYPERBOLA:
            if (clippingEvent[i].t < 0) {
              addConicArc(C, lcp, clippingEvent[i].x,
                  clippingEvent[i].y,
                  clippingEvent[i + 1].x, clippingEvent[i + 1].y,
                  true, 8,
                  clippingEvent[i].t, clippingEvent[i + 1].t);
            } else {
              addConicArc(C, lcp, clippingEvent[i + 1].x,
                  clippingEvent[i + 1].y,
                  clippingEvent[i].x, clippingEvent[i].y,
                  true, 8,
                  clippingEvent[i + 1].t, clippingEvent[i].t);
            }
            break;
        }
      }
      i += 1;
    }
  }

  /**
   * Recursively approximates the arc from (xs0,ys0) at parameter s0 to (xs1,ys1) at s1 by points
   * appended to lcp. Recursion stops when the intermediate point lies within alpha of the chord,
   * when the chord is shorter than alpha, or when order reaches 0.
   */
  private void addConicArc(final ConicElements C,
                           final CurvePrimitive lcp,
                           final double xs0,
                           final double ys0,
                           final double xs1,
                           final double ys1,
                           final boolean firstTime,
                           final int order,
                           final double s0,
                           final double s1) {
    /// recursive computation of conic arcs according to alpha, precision control
    double s = 0, xm = 0, ym = 0;
    final double dx = xs1 - xs0, dy = ys1 - ys0;
    final double c0 = Math.sqrt(dx * dx + dy * dy), x = dx / c0, y = dy / c0;

    final double curv2 = C.xx * x * x + 2 * C.xy * x * y + C.yy * y * y;
    final double rho = Math.sqrt(1 / C.delta / curv2);
    if (C.type != PARABOLA) {
      // The offset w is M·d turned a quarter turn, where M is the form xx, xy, yy and d the unit
      // chord. Its gradient M·w is then orthogonal to d, so the tangent there is parallel to the
      // chord. rho scales w from the centre onto the conic.
      xm = C.x0 + (C.xy * x + C.yy * y) * rho;
      ym = C.y0 - (C.xx * x + C.xy * y) * rho;
      s = param(xm, ym, C);
    } else
    // Parabola: the parameter of the intermediate point is computed directly
    {
      s = (C.uy * (C.x0 - .5 * (xs0 + xs1)) - C.ux * (C.y0 - .5 * (ys0 + ys1))) / (C.ux * C.ux + C.uy * C.uy);
      final point ptPoint = pointParametre(s, C);
      xm = ptPoint.x;
      ym = ptPoint.y;
    }
    // The cross product of the midpoint-to-point offset with the unit chord (x,y) gives that
    // point's distance from the chord line.
    if (Math.abs((ym - .5 * (ys0 + ys1)) * x - (xm - .5 * (xs0 + xs1)) * y) < alpha || c0 < alpha || order <= 0) {
      // Only the first leaf adds the start point. Every later leaf starts where the previous one
      // ended, so no point is appended twice.
      if (firstTime) {
        lcp.addPoint(xs0, ys0, s0);
      }
      lcp.addPoint(xm, ym, s);
      lcp.addPoint(xs1, ys1, s1);
      return;
    }
    addConicArc(C, lcp, xs0, ys0, xm, ym, firstTime, order - 1, s0, s);
    addConicArc(C, lcp, xm, ym, xs1, ys1, false, order - 1, s, s1);
  }

  /**
   * Quicksort of the clipping events by increasing parameter t.
   *
   * @param start
   *     index of the first event to sort
   * @param nClippingEvents
   *     number of events to sort
   */
  private void sortClippingEvents(int start, int nClippingEvents) {
    // In-place quicksort of nClippingEvents events from index start, with the first as pivot.
    // Events equal to the pivot go left, and order among equal t is not preserved.
    if (nClippingEvents <= 1) {
      return;
    }
    ClippingEvent pivot = clippingEvent[start];

    final double t0 = pivot.t;
    int l = start + 1, r = start + nClippingEvents - 1;
    while (l <= r) {
      while (l <= r && clippingEvent[l].t <= t0) {
        l++;
      }
      while (l <= r && clippingEvent[r].t > t0) {
        r--;
      }
      if (l > r) {
        break;
      }
      if (l != r) {
        ClippingEvent cpI = clippingEvent[l];
        clippingEvent[l] = clippingEvent[r];
        clippingEvent[r] = cpI;
      }
      l++;
      r--;
    }
    // r is the last index holding t<=pivot, so the pivot lands in its final place. The recursive
    // halves are [start, r) and [l, start+nClippingEvents), excluding the pivot.
    if (r != start) {
      clippingEvent[start] = clippingEvent[r];
      clippingEvent[r] = pivot;
    }
    sortClippingEvents(start, r - start);
    sortClippingEvents(l, nClippingEvents - (r - start) - 1);
  }

  private void generateEllipseClippingEvents(final ConicElements C) {
    this.nClippingEvents = 0;
    int nroots;
    double[] roots = new double[2];
    final double invepsilon = 1. / epsilon;
    // The domain events cut the parameter range at 0 and at ±infinity. Every arc therefore lies
    // within t<0 or within t>0, which is one half of the ellipse.
    clippingEvent[nClippingEvents++] = new ClippingEvent(-Double.MAX_VALUE, DOMAIN_IN, C.x0 - C.ux, C.y0 - C.uy);
    clippingEvent[nClippingEvents++] = new ClippingEvent(-Double.MIN_VALUE, DOMAIN_OUT, C.x0 + C.ux, C.y0 + C.uy);
    clippingEvent[nClippingEvents++] = new ClippingEvent(Double.MIN_VALUE, DOMAIN_IN, C.x0 + C.ux, C.y0 + C.uy);
    clippingEvent[nClippingEvents++] = new ClippingEvent(Double.MAX_VALUE, DOMAIN_OUT, C.x0 - C.ux, C.y0 - C.uy);
    /// up to 8 more clipping events: parameter value and top/bottom/left/right side info
    nroots = getRoots2(C.x0 - xmin - C.ux,// intersections with x = xmin
        2 * C.vx,
        C.x0 - xmin + C.ux,
        roots);
    // Only two distinct roots produce events. A tangent touch or a miss adds none, so in and out
    // events on each side stay paired.
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double x, y, qx, qy, t = roots[i];
        // For |t|>1 the same point is computed with s=-1/t, whose |s|<1 keeps the terms bounded.
        // qx has the sign of dx/dt in both forms, so qx>0 means x grows with t and the curve
        // enters across xmin.
        if (Math.abs(t) > 1) { // use the inverse parameter when |t| > 1
          x = -1 / t;
          qx = 1 + x * x;
          qy = 1 - x * x;
          y = C.y0 + C.uy + (-2 / qx) * (C.uy + x * C.vy);
          qx = -qy * C.vx + 2 * x * C.ux;
        } else {
          qy = 1 + t * t;
          qx = 1 - t * t;
          y = C.y0 - C.uy + (2 / qy) * (C.uy + t * C.vy);
          qx = qx * C.vx - 2 * t * C.ux;
        }
        ClippingEvent clippingEvent_i;
        if (qx > 0) {
          clippingEvent_i = new ClippingEvent(t, XCLIP_IN, xmin, y);
        } else {
          clippingEvent_i = new ClippingEvent(t, XCLIP_OUT, xmin, y);
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.x0 - xmax - C.ux, 2 * C.vx, C.x0 - xmax + C.ux, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double x, y, qx, qy, t = roots[i];
        if (Math.abs(t) > 1) {
          x = -1 / t;
          qx = 1 + x * x;
          qy = 1 - x * x;
          y = C.y0 + C.uy + (-2 / qx) * (C.uy + x * C.vy);
          qx = -qy * C.vx + 2 * x * C.ux;
        } else {
          qy = 1 + t * t;
          qx = 1 - t * t;
          y = C.y0 - C.uy + (2 / qy) * (C.uy + t * C.vy);
          qx = qx * C.vx - 2 * t * C.ux;
        }
        ClippingEvent clippingEvent_i;
        // At xmax, x growing with t means leaving the box, hence XCLIP_OUT for qx>0.
        if (qx > 0) {
          clippingEvent_i = new ClippingEvent(t, XCLIP_OUT, xmax, y);
        } else {
          clippingEvent_i = new ClippingEvent(t, XCLIP_IN, xmax, y);
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    // Same as the x sides with x and y swapped; qy carries the sign of dy/dt.
    nroots = getRoots2(C.y0 - ymin - C.uy, 2 * C.vy, C.y0 - ymin + C.uy, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double x, y, qx, qy, t = roots[i];
        if (Math.abs(t) > 1) {
          y = -1 / t;
          qx = 1 + y * y;
          qy = 1 - y * y;
          x = C.x0 + C.ux + (-2 / qx) * (C.ux + y * C.vx);
          qy = -qy * C.vy + 2 * y * C.uy;
        } else {
          qy = 1 + t * t;
          qx = 1 - t * t;
          x = C.x0 - C.ux + (2 / qy) * (C.ux + t * C.vx);
          qy = qx * C.vy - 2 * t * C.uy;
        }
        ClippingEvent clippingEvent_i;
        if (qy > 0) {
          clippingEvent_i = new ClippingEvent(t, YCLIP_IN, x, ymin);
        } else {
          clippingEvent_i = new ClippingEvent(t, YCLIP_OUT, x, ymin);
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      } // for
    } // roots must be == 2
    nroots = getRoots2(C.y0 - ymax - C.uy, 2 * C.vy, C.y0 - ymax + C.uy, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double x, y, qx, qy, t = roots[i];
        if (Math.abs(t) > 1) {
          y = -1 / t;
          qx = 1 + y * y;
          qy = 1 - y * y;
          x = C.x0 + C.ux + (-2 / qx) * (C.ux + y * C.vx);
          qy = -qy * C.vy + 2 * y * C.uy;
        } else {
          qy = 1 + t * t;
          qx = 1 - t * t;
          x = C.x0 - C.ux + (2 / qy) * (C.ux + t * C.vx);
          qy = qx * C.vy - 2 * t * C.uy;
        }
        ClippingEvent clippingEvent_i;
        if (qy > 0) {
          clippingEvent_i = new ClippingEvent(t, YCLIP_OUT, x, ymax);
        } else {
          clippingEvent_i = new ClippingEvent(t, YCLIP_IN, x, ymax);
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
  }// generateEllipseClippingEvents

  private void generateHyperbolaClippingEvents(final ConicElements C) {
    this.nClippingEvents = 0;
    int nroots;
    double[] roots = new double[2];
    final double invepsilon = 1. / epsilon;
    // The events at ±Double.MIN_VALUE close the domain around t=0, where pointParametre divides by
    // t, separating the two branches. Domain events carry no point.
    clippingEvent[nClippingEvents++] = new ClippingEvent(-Double.MAX_VALUE, DOMAIN_IN);
    clippingEvent[nClippingEvents++] = new ClippingEvent(-Double.MIN_VALUE, DOMAIN_OUT);
    clippingEvent[nClippingEvents++] = new ClippingEvent(Double.MIN_VALUE, DOMAIN_IN);
    clippingEvent[nClippingEvents++] = new ClippingEvent(Double.MAX_VALUE, DOMAIN_OUT);
    // up to 8 more clipping events with their parameter values
    nroots = getRoots2(C.ux, C.x0 - xmin, C.vx, roots); // intersections with x = xmin
    if (nroots == 2) // must be == 2
    {
      for (int i = 0; i < nroots; i++) {
        double qx, t = roots[i], ct = Math.abs(t);

        // From the root equation ux·t² = -(x0-xmin)·t - vx, qx = ux·t² - vx = t²·dx/dt, which has
        // the sign of dx/dt.
        qx = -t * (C.x0 - xmin) - 2 * C.vx;
        ClippingEvent clippingEvent_i;
        if (qx > 0) {
          clippingEvent_i = new ClippingEvent(t, XCLIP_IN);
        } else {
          clippingEvent_i = new ClippingEvent(t, XCLIP_OUT);
        }

        if (ct > epsilon && ct < invepsilon) {
          clippingEvent_i.x = xmin;
          clippingEvent_i.y = C.y0 + C.uy * t + C.vy / t;
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.ux, C.x0 - xmax, C.vx, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double qx, t = roots[i], ct = Math.abs(t);

        qx = -t * (C.x0 - xmax) - 2 * C.vx;
        ClippingEvent clippingEvent_i;
        if (qx > 0) {
          clippingEvent_i = new ClippingEvent(t, XCLIP_OUT);
        } else {
          clippingEvent_i = new ClippingEvent(t, XCLIP_IN);
        }

        if (ct > epsilon && ct < invepsilon) {
          clippingEvent_i.x = xmax;
          clippingEvent_i.y = C.y0 + C.uy * t + C.vy / t;
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.uy, C.y0 - ymin, C.vy, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double qy, t = roots[i], ct = Math.abs(t);

        qy = -t * (C.y0 - ymin) - 2 * C.vy;
        ClippingEvent clippingEvent_i;
        if (qy > 0) {
          clippingEvent_i = new ClippingEvent(t, YCLIP_IN);
        } else {
          clippingEvent_i = new ClippingEvent(t, YCLIP_OUT);
        }
        if (ct > epsilon && ct < invepsilon) {
          clippingEvent_i.y = ymin;
          clippingEvent_i.x = C.x0 + C.ux * t + C.vx / t;
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.uy, C.y0 - ymax, C.vy, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double qy, t = roots[i], ct = Math.abs(t);

        qy = -t * (C.y0 - ymax) - 2 * C.vy;
        ClippingEvent clippingEvent_i;
        if (qy > 0) {
          clippingEvent_i = new ClippingEvent(t, YCLIP_OUT);
        } else {
          clippingEvent_i = new ClippingEvent(t, YCLIP_IN);
        }

        if (ct > epsilon && ct < invepsilon) {
          clippingEvent_i.y = ymax;
          clippingEvent_i.x = C.x0 + C.ux * t + C.vx / t;
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
  } // private void generateHyperbolaClippingEvents( final ConicElements C )

  private void generateParabolaClippingEvents(final ConicElements C) {
    this.nClippingEvents = 0;
    int nroots;
    double[] roots = new double[2];
    // A parabola has a single unbounded domain, so it needs only two domain events. With up to
    // eight crossings it uses 10 of the 12 slots.
    clippingEvent[nClippingEvents++] = new ClippingEvent(-Double.MAX_VALUE, DOMAIN_IN);
    clippingEvent[nClippingEvents++] = new ClippingEvent(Double.MAX_VALUE, DOMAIN_OUT);
    // up to 8 more clipping events: parameter value and top/bottom/left/right side info
    nroots = getRoots2(C.pk * C.ux, C.vx, C.x0 - xmin, roots); // intersections with x = xmin
    if (nroots == 2) // must be == 2.
    {
      for (int i = 0; i < nroots; i++) {
        double qx, t = roots[i];
        // qx is exactly dx/dt of x0 + t(t·pk·ux + vx).
        qx = 2 * t * C.pk * C.ux + C.vx;
        ClippingEvent clippingEvent_i;
        if (qx > 0) {
          clippingEvent_i = new ClippingEvent(t, XCLIP_IN, xmin, C.y0 + t * (t * C.pk * C.uy + C.vy));
        } else {
          clippingEvent_i = new ClippingEvent(t, XCLIP_OUT, xmin, C.y0 + t * (t * C.pk * C.uy + C.vy));
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.pk * C.ux, C.vx, C.x0 - xmax, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double qx, t = roots[i];
        qx = 2 * t * C.pk * C.ux + C.vx;
        ClippingEvent clippingEvent_i;
        if (qx > 0) {
          clippingEvent_i = new ClippingEvent(t, XCLIP_OUT, xmax, C.y0 + t * (t * C.pk * C.uy + C.vy));
        } else {
          clippingEvent_i = new ClippingEvent(t, XCLIP_IN, xmax, C.y0 + t * (t * C.pk * C.uy + C.vy));
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.pk * C.uy, C.vy, C.y0 - ymin, roots);
    if (nroots == 2) {
      for (int i = 0; i < nroots; i++) {
        double qy, t = roots[i];
        qy = 2 * t * C.pk * C.uy + C.vy;
        ClippingEvent clippingEvent_i;
        if (qy > 0) {
          clippingEvent_i = new ClippingEvent(t, YCLIP_IN, C.x0 + t * (t * C.pk * C.ux + C.vx), ymin);
        } else {
          clippingEvent_i = new ClippingEvent(t, YCLIP_OUT, C.x0 + t * (t * C.pk * C.ux + C.vx), ymin);
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
    nroots = getRoots2(C.pk * C.uy, C.vy, C.y0 - ymax, roots);
    if (nroots == 2) // must be == 2
    {
      for (int i = 0; i < nroots; i++) {
        double qy, t = roots[i];
        qy = 2 * t * C.pk * C.uy + C.vy;
        ClippingEvent clippingEvent_i;
        if (qy > 0) {
          clippingEvent_i = new ClippingEvent(t, YCLIP_OUT, C.x0 + t * (t * C.pk * C.ux + C.vx), ymax);
        } else {
          clippingEvent_i = new ClippingEvent(t, YCLIP_IN, C.x0 + t * (t * C.pk * C.ux + C.vx), ymax);
        }
        clippingEvent[nClippingEvents++] = clippingEvent_i;
      }
    } // roots must be == 2
  } // private void generateParabolaClippingEvents( final ConicElements C )

  private class ClippingEvent {
    public double t, x, y;
    public int event, code;

    public ClippingEvent(double t, int event) {
      this.t = t;
      this.event = event;
    }

    public ClippingEvent(double t, int event, double endX, double endY) {
      this.t = t;
      this.event = event;
      this.x = endX;
      this.y = endY;
    }
  }
}
