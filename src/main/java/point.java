/**
 * Point of the plane (x, y) used by the conic computations.
 */
public class point {
  public double x, y;

  /**
   * The values are stored as given, with no check for NaN or infinity.
   */
  public point(final double x, final double y) {
    this.x = x;
    this.y = y;
  }
}
