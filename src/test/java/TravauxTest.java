import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Barre d'outils, traces et ressorts sur travaux-cercle.fig : A=(-2,0), B=(2,0), milieu M=(0,0),
 * cercle de centre M de rayon 2, P=(2,0) sur le cercle. Centre du canevas 500x400 : (249,199),
 * 37.795 px par cm. Les actions passent par la file AWT, comme les clics et les dessins du programme.
 */
public class TravauxTest extends Figures {
  static final double R = 2 * CM;

  static void awt(Runnable r) throws Exception {
    // invokeAndWait runs r on the AWT queue and waits. A failed assertion inside r comes back
    // wrapped in InvocationTargetException and still fails the test.
    EventQueue.invokeAndWait(r);
  }

  /** une image du canevas, ce que fait chaque repaint */
  static void image(CabriJava c) throws Exception {
    awt(() -> c.update(c.getGraphics()));
  }

  /** bord 1, largeur 500 : finjog = 498-90 = 408 ; retour sous x-1 dans ]408,423[, avance dans [423,438[ */
  @Test
  public void boutonsPasAPas() throws Exception {
    CabriJava c = Figures.ouvre("travaux-cercle.fig");
    // The button clicks below step dervis back and forth.
    assertEquals(5, c.dervis);               // 5 objets visibles
    c.changeAuto(true);                      // barre affichee, comme le menu de CabriReader
    // 400 - 1 - 8 = 391.
    int y = 400 - 1 - 8;                     // dans la bande de 16 px au-dessus du bord bas
    // 416 is inside ]408,423[, so it steps back twice, 5 to 4 to 3. 431 is inside [423,438[, so it
    // steps forward to 4.
    int[] clics = {416, 416, 431};
    int[] attendus = {4, 3, 4};
    for (int i = 0; i < clics.length; i++) {
      int x = clics[i];
      awt(() -> { c.down(x, y, 1); c.up(x, y, 1); });
      assertEquals(attendus[i], c.dervis);
    }
  }

  static boolean marque(BufferedImage im, double x, double y) {
    // Any non-white pixel counts as a mark; the alpha byte is masked off.
    return (im.getRGB((int) Math.round(x), (int) Math.round(y)) & 0xffffff) != 0xffffff;
  }

  /** M marque ; A glisse de 60 px vers le bas : M va de (249,199) a (249,229), ses deux places restent dans le fond */
  @Test
  public void traceDuMilieu() throws Exception {
    CabriJava c = Figures.ouvre("travaux-cercle.fig");
    c.changeTrace("point 3");
    assertTrue(Figures.elem(c, 3).indelebile);
    assertFalse(Figures.elem(c, 1).indelebile);
    image(c);
    // A is at 2 cm to the left: 249 - 75.59 = 173.41.
    double ax = 249 - R;
    // M is the midpoint of A and B, so it moves half of A's 60 px: to 229.
    awt(() -> Figures.glisse(c, ax, 199, ax, 259));
    image(c);
    BufferedImage fond = (BufferedImage) c.bgImage;
    assertTrue(marque(fond, 249, 199));
    assertTrue(marque(fond, 249, 229));
    assertFalse(marque(fond, ax, 199));      // A, non marque, ne laisse rien
  }

  /**
   * P : ressort de 20 unites (20*CM/10 = 75.59 px) vers le haut, tangent au cercle : pas de
   * round(75.59/50) = 2 par 2*pi*100 de tour ; 10 images font 0.2 radian, corde 2R sin(0.1).
   * Puis l'origine decalee de (50,50), ressort de 20 unites vers l'exterieur sur le rayon :
   * a chaque image le rayon change de 75.59/50 px et vaut la valeur du ressort. Chaque ressort
   * suit son element : celui de P reste tangent au cercle, celui du cercle part du cercle.
   */
  @Test
  public void ressorts() throws Exception {
    CabriJava c = Figures.ouvre("travaux-cercle.fig");
    G_Point p = (G_Point) Figures.elem(c, 5);
    G_Cercle cercle = (G_Cercle) Figures.elem(c, 4);
    // The values are stored in an array because the lambda cannot assign local variables.
    double[] v = new double[8];
    awt(() -> {
      c.changeRessorts("point 5 size 0,-20");
      for (int i = 0; i < 10; i++) c.update(c.getGraphics());
      v[0] = p.x; v[1] = p.y;
      G_Ressort r = (G_Ressort) c.listeRessort.firstElement();
      // Dot product of the spring direction with P's radius vector; dividing by R gives the
      // cosine, which is 0 when the spring is tangent.
      v[6] = (r.dx * (p.x - 249) + r.dy * (p.y - 199)) / Math.hypot(r.dx, r.dy) / R;
      // The larger canvas recentres the figure: origx becomes 50.
      c.resize(new Dimension(600, 500));
      v[2] = c.origx;
      // 86*CM/10 = 325.0 et 53*CM/10 = 200.3 : a droite du cercle
      c.changeRessorts("circle 4 pos 86,53 size 20,0");
      c.update(c.getGraphics());
      v[3] = cercle.rayon;
      v[4] = ((G_Ressort) c.listeRessort.lastElement()).pourcactu;
      v[5] = Math.hypot(p.x - 249, p.y - 199);
      G_Point deb = ((G_Ressort) c.listeRessort.lastElement()).deb;
      v[7] = Math.hypot(deb.x - 249, deb.y - 199);
    });
    // Ten images make 0.2 rad: chord 2 * 75.59 * sin(0.1) ≈ 15.09 px.
    assertEquals(2 * R * Math.sin(0.1), Math.hypot(v[0] - (249 + R), v[1] - 199), 0.01);
    assertEquals(R, Math.hypot(v[0] - 249, v[1] - 199), 1e-6);
    assertEquals(50, v[2], 0);
    // One image changes the radius by 75.59/50 ≈ 1.51 px.
    assertEquals(R / 50, Math.abs(v[3] - R), 0.01);
    assertEquals(v[4], v[3], 1e-9);
    assertEquals(v[3], v[5], 1e-6);          // P suit le cercle
    assertEquals(0, v[6], 1e-6);             // cosinus du ressort de P et du rayon
    assertEquals(v[3], v[7], 1e-6);
  }
}
