/**
 * Triangle : polygone de trois sommets, de type "triangle" (les macros le reconnaissent ainsi).
 */
class G_Triangle extends G_Polygone {
  /**
   * The array goes to G_Polygone as given; its length is not checked here.
   */
  public G_Triangle(G_Point[] p) {
    super(p);
    type="triangle";
  }
}
