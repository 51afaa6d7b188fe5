/**
 * CurvePrimitive is a set of ordered points located on a conic, each kept as an (x, y, t) triple
 * in X: X[3*k], X[3*k+1] and X[3*k+2] for point k.
 */
public class CurvePrimitive {
  public double[] X = new double[30];
  private int nPoints = 0;
  private final int type;

  public CurvePrimitive(final int type) {
    this.type = type;
  }

  /**
   * Appends the point (x, y) of parameter t, growing X when it is full.
   */
  public void addPoint(final double x, final double y, final double t) {
    // Doubling keeps appends cheap on average. The 30 initial slots hold 10 points, so the
    // eleventh point grows X to 60 slots (room for 20 points).
    if (3 * nPoints + 3 > X.length) {
      final double[] big = new double[2 * X.length];
      System.arraycopy(X, 0, big, 0, X.length);
      X = big;
    }
    X[3 * nPoints] = x;
    X[3 * nPoints + 1] = y;
    X[3 * nPoints + 2] = t;
    nPoints++;
  }

  public int getNPoints() {
    return nPoints;
  }

  public int getType() {
    return type;
  }
}
