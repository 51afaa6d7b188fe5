import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Segments, vecteurs, triangles, arcs et bissectrices lus dans des figures par CabriJava.
 */
public class LignesTest extends Figures {
  /** le pointeur passe sur (x0,y0) en cm, ce qui choisit l'element, puis glisse jusqu'a (x1,y1) */
  static void glisseCm(CabriJava c, double x0, double y0, double x1, double y1) {
    // The cm positions are converted to pixels here, and glisse then rounds them.
    glisse(c, px(x0), py(y0), px(x1), py(y1));
  }

  /** la droite x=3 coupe le support du segment [(-2,0),(2,0)] hors de ses bouts : pas de point ;
      glissee de 2 cm vers la gauche, elle le coupe en (1,0) */
  @Test
  public void droiteEtSegment() {
    CabriJava c = Figures.ouvre("lignes-segment.fig");
    G_Point i = (G_Point) Figures.elem(c, 7);
    // Before the drag, the intersection lies outside the segment's ends, so it is not usable.
    assertFalse(i.utilisable);
    glisseCm(c, 3, 0.5, 1, 0.5);
    assertTrue(i.utilisable);
    // le glissement se fait en pixels entiers : a un pixel pres
    assertEquals(CX + CM, i.x, 1);
    // The segment stays on y=0, so the intersection row is exactly CY whatever the rounding of the
    // dragged line.
    assertEquals(CY, i.y, 1e-9);
    assertTrue(Figures.erreurs().isEmpty());
  }

  /** la parallele a (AB) par (1,2) : B, a 2,54 cm (96 px) de A, glisse de 96 px sur A ; a moins
      de 0,01 px l'un de l'autre, ils ne donnent plus de direction, ni de parallele */
  @Test
  public void paralleleSansDirection() {
    CabriJava c = Figures.ouvre("lignes-parallele.fig");
    G_Droite par = (G_Droite) Figures.elem(c, 5);
    G_Point a = (G_Point) Figures.elem(c, 1), b = (G_Point) Figures.elem(c, 2);
    assertTrue(par.utilisable);
    // B is dragged onto A's pixel position; the 0.01 px check below confirms it got close enough
    // to lose the direction.
    glisse(c, b.x, b.y, a.x, a.y);
    assertEquals(a.x, b.x, 0.01);
    assertFalse(par.utilisable);
  }

  /** le point pose au milieu du cote BC (cote 1 : pourcentage 1024.5) du triangle A(-2,-1)
      B(2,-1) C(0,2) reste au milieu de BC quand C va en (0,4) : en (1,1.5) */
  @Test
  public void pointSurCoteDeTriangle() {
    CabriJava c = Figures.ouvre("lignes-triangle.fig");
    G_Point p = (G_Point) Figures.elem(c, 5);
    assertEquals(1024.5, p.quelPourcentage(), 1e-9);
    glisseCm(c, 0, 2, 0, 4);
    // C arrondi au pixel : un demi-pixel d'ecart au plus sur le milieu
    assertEquals(CX + CM, p.x, 0.5);
    assertEquals(CY - 1.5 * CM, p.y, 0.5);
  }

  /** la droite y=1 coupe le cercle de centre O et de rayon 2 en (-V3,1) et (V3,1) ; seul le
      second est sur l'arc de (2,0) a (0,2) : une seule intersection, en (V3,1). Descendue en
      y=-1, elle ne coupe plus l'arc. */
  @Test
  public void droiteEtArc() {
    CabriJava c = Figures.ouvre("lignes-arc.fig");
    G_Point i1 = (G_Point) Figures.elem(c, 8), i2 = (G_Point) Figures.elem(c, 9);
    // The XOR requires exactly one of the two candidate points to be usable.
    assertTrue(i1.utilisable ^ i2.utilisable);
    G_Point i = i1.utilisable ? i1 : i2;
    assertEquals(CX + Math.sqrt(3) * CM, i.x, 1e-6);
    assertEquals(CY - CM, i.y, 1e-6);
    // The pointer starts at (2.5,1), on the line and outside the radius-2 circle, so the line is
    // picked rather than the arc.
    glisseCm(c, 2.5, 1, 2.5, -1);
    assertFalse(i1.utilisable || i2.utilisable);
  }

  /** angle droit en S(0,0) entre S(2,1) et un point de la perpendiculaire en S ; apres que
      (2,1) est alle en (1,3), la bissectrice fait encore 45 degres avec les deux cotes */
  @Test
  public void bissectriceDAngleDroit() {
    CabriJava c = Figures.ouvre("lignes-bissectrice.fig");
    G_Point s = (G_Point) Figures.elem(c, 1), p0 = (G_Point) Figures.elem(c, 2),
      p2 = (G_Point) Figures.elem(c, 5);
    G_Droite b = (G_Droite) Figures.elem(c, 6);
    // Pass k=0 checks the figure as read, and pass k=1 checks it after the drag, with the same
    // assertions.
    for (int k = 0; k < 2; k++) {
      if (k == 1) glisseCm(c, 2, 1, 1, 3);
      assertEquals(Math.sqrt(0.5), cosinus(b.a, b.b, s, p0), 1e-9);
      assertEquals(Math.sqrt(0.5), cosinus(b.a, b.b, s, p2), 1e-9);
    }
    // This confirms the drag really moved p0 to x = 1 cm.
    assertEquals(CX + CM, p0.x, 0.5);
  }

  /** valeur absolue du cosinus de l'angle des directions pq et uv */
  static double cosinus(G_Point p, G_Point q, G_Point u, G_Point v) {
    double x1 = q.x - p.x, y1 = q.y - p.y, x2 = v.x - u.x, y2 = v.y - u.y;
    // The absolute value makes the result independent of the directions' orientation. cos 45° =
    // √0.5 ≈ 0.7071. A zero-length direction gives NaN.
    return Math.abs(x1 * x2 + y1 * y2) / Math.hypot(x1, y1) / Math.hypot(x2, y2);
  }

  /** macro Vector Sum sur u=(2,0), v=(0,1) et P(1,-2) : le vecteur de P a P+u+v=(3,-1) */
  @Test
  public void sommeDeVecteurs() {
    CabriJava c = Figures.ouvre("lignes-somme.fig");
    // The macro's result is appended last to the list.
    G_Vecteur w = (G_Vecteur) c.liste.lastElement();
    assertEquals(CX + CM, w.a.x, 1e-6);
    // P has y = -2 cm, which is below the centre: pixel CY + 2*CM.
    assertEquals(CY + 2 * CM, w.a.y, 1e-6);
    assertEquals(CX + 3 * CM, w.b.x, 1e-6);
    assertEquals(CY + CM, w.b.y, 1e-6);
    assertTrue(Figures.erreurs().isEmpty());
  }
}
