import static org.junit.Assert.*;

import org.junit.Test;

/** Points symetriques, translates, tournes et reportes lus par CabriJava, puis suivant leur source. */
public class TransformationsTest extends Figures {
  /**
   * The tolerance is 1e-6 px: images are computed from their source and are not rounded.
   */
  static void voit(CabriJava c, int n, double x, double y) {
    G_Point p = (G_Point) Figures.elem(c, n);
    assertTrue("objet " + n, p.utilisable);
    assertEquals("x objet " + n, px(x), p.x, 1e-6);
    assertEquals("y objet " + n, py(y), p.y, 1e-6);
  }

  /**
   * Images de A=(a,b) en cm, O=(2,0), Q=(4,2), R=(4,0) (transfo-images.fig) ; entre crochets les
   * valeurs pour A=(1,2) du fichier.
   */
  static void images(CabriJava c, double a, double b) {
    voit(c, 5, 4 - a, -b);            // symetrique de A par O : 2O-A [3,-2]
    voit(c, 7, b + 2, a - 2);         // reflexion dans (OQ), y=x-2 : (y+2,x-2) [4,-1]
    voit(c, 9, 8 - a, b);             // reflexion dans le cote 1 QR, x=4 [7,2]
    voit(c, 11, 2 * a - 2, 0);        // O reflechi dans l'axe 1 du repere d'origine A, x=a [0,0]
    voit(c, 13, a + 2, b + 2);        // translation du vecteur OQ=(2,2) [3,4]
    // Here a=1, b=2 gives (2-2, 1-2) = (0,-1).
    voit(c, 15, 2 - b, a - 2);        // A tourne de 90 degres autour de O : O+(-(b-0),a-2) [0,-1]
    voit(c, 17, a, b - 2.5);          // 2,5 cm depuis A vers le bas (Val: 0, -1) [1,-0.5]
    // arc de 2,5 cm sur le cercle de centre A de rayon 2,5 depuis A+(2.5,0) : un radian, sens direct
    voit(c, 20, a + 2.5 * Math.cos(1), b + 2.5 * Math.sin(1));
    voit(c, 21, a, b + 2.5);          // coordonnee 2,5 sur l'axe 1 (unite 1 cm) [1,4.5]
    // l is |AO|. If A falls on O, l is zero and the expected point is NaN.
    double l = Math.hypot(2 - a, b);  // 2,5 cm sur la demi-droite [AO) [1+√5/2, 2-√5]
    voit(c, 23, a + 2.5 * (2 - a) / l, b - 2.5 * b / l);
  }

  @Test
  public void imagesSuiventLePointDeplace() {
    CabriJava c = Figures.ouvre("transfo-images.fig");
    assertTrue(Figures.erreurs().toString(), Figures.erreurs().isEmpty());
    images(c, 1, 2);
    G_Point a = (G_Point) Figures.elem(c, 1);
    // The drag moves A 30 px left and 40 px down.
    Figures.glisse(c, a.x, a.y, a.x - 30, a.y + 40);
    // The drag is rounded, so A is checked to a pixel; the images are then checked from A's actual
    // position.
    assertEquals(px(1) - 30, a.x, 1);
    assertEquals(py(2) + 40, a.y, 1);
    // This turns A's pixel position back into cm for images.
    images(c, (a.x - CX) / CM, (CY - a.y) / CM);
  }

  /** Compas(P1,P2,P3) : Mid(P2,P3), Sym(P1,milieu), cercle de centre P3 par ce point, rayon P1P2 */
  @Test
  public void compasSurTroisPoints() {
    CabriJava c = Figures.ouvre("transfo-compas.fig");
    G_Cercle cercle = (G_Cercle) c.liste.lastElement();
    G_Point p1 = (G_Point) Figures.elem(c, 1), p3 = (G_Point) Figures.elem(c, 3);
    // The centre must be P3 itself, not a point at the same place.
    assertSame(p3, cercle.centre);
    // P1=(0,1), P2=(1.2,-0.6) : rayon √(1.44+2.56) = 2 cm
    assertEquals(2 * CM, cercle.rayon, 1e-6);
    Figures.glisse(c, p1.x, p1.y, p1.x + 20, p1.y - 10);
    // P2 stays at (1.2,-0.6), so the radius follows P1 alone.
    assertEquals(Math.hypot(p1.x - px(1.2), p1.y - py(-0.6)), cercle.rayon, 1e-6);
  }

  /**
   * Compas(cote, point) sur un triangle d'indice 128 dans la liste, lu apres 128 points : son
   * premier cote P1P2 donne le rayon, 2 cm, du cercle de centre P4.
   */
  @Test
  public void compasSurLeCoteDUnTriangleLointain() throws Exception {
    StringBuilder f = new StringBuilder("Figure CabriII vers. MS-Windows 1.0\n\n"
					+ "Window center x: 0 y: 0 Window size x: 12 y: 9\n\n");
    String[] val = { "0, 1", "1.2, -0.6", "-2, -1" };
    // After 128 points the triangle is object 129 of the file. Point 4 has value "1, 4%4", that is
    // (1,0).
    for (int i = 1; i <= 128; i++)
      f.append(i + ": Pt, 0, CN:0, VN:2\nR, W, t, DS:1 1, GTP:1, V, NSt\nVal: "
	       + (i <= 3 ? val[i - 1] : "1, " + (i % 4)) + "\n\n");
    f.append("129: Tr, 0, CN:3, VN:0\nB, W, t, DS:1 1, GTP:0, V, NSt\nConst: 1, 2, 3\n\n"
	     + "Ma: Compass, Const: 129 0 0, 4 0 0\n130: Ma, CN:0, OF1, VN:0\n"
	     + "G, W, t, DS:1 1, GTP:0, V, NSt\n\n");
    // The target folder must exist, since Files.write creates no parent folders.
    java.io.File fichier = new java.io.File("target/compas-triangle.fig");
    java.nio.file.Files.write(fichier.toPath(), f.toString().getBytes());
    // The path is relative to src/test/resources: three levels up reach the project folder.
    CabriJava c = Figures.ouvre("../../../target/compas-triangle.fig");
    assertTrue(Figures.erreurs().toString(), Figures.erreurs().isEmpty());
    G_Cercle cercle = (G_Cercle) c.liste.lastElement();
    assertSame(Figures.elem(c, 4), cercle.centre);
    assertEquals(2 * CM, cercle.rayon, 1e-6);
  }

  /** un fichier qui finit juste apres l'en-tete d'une methode de macro, au premier chargement :
      une fenetre d'erreur, et la lecture s'arrete */
  @Test(timeout = 30000)
  public void macroTronquee() {
    CabriJava c = Figures.ouvre("transfo-macro-tronquee.fig");
    assertTrue(Figures.erreurs().toString(), Figures.erreurs().contains("Illegal macro definition"));
    // Reading stopped at the macro, so the list is empty.
    assertEquals(0, c.liste.size());
    ((java.awt.Window) c.getParent()).dispose();   // et avec son cadre, la fenetre d'erreur
  }
}
