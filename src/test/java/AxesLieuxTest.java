import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** G_Axes, G_Grille, G_Lieu et G_Table lus dans des figures par CabriJava. */
public class AxesLieuxTest extends Figures {
  /** trace toute la figure sur une image blanche */
  static BufferedImage dessine(CabriJava c) {
    BufferedImage im = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
    Graphics g = im.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 500, 400);
    // Elements are drawn against this clip, which covers the whole 500x400 image.
    g.setClip(0, 0, 500, 400);
    // Elements are drawn in list order, so later ones paint over earlier ones.
    for (Object e : c.liste) ((G_Element) e).traceElement(g, true);
    return im;
  }

  /**
   * Origine (-1,-1) cm, unites 2 cm en x et 1 cm en y. Le point 4 sur la grille, lu en (1.2,0.9) cm
   * soit (1.1,1.9) unites, va au noeud (1,2) = (1,1) cm ; glisse en (-3.4,-0.4) cm, soit
   * (-1.2,0.6) unites, il va au noeud (-1,1) = (-3,0) cm. Le point 5 sur l'axe des y (code 2) est
   * projete en (-1,2) cm, 3 cm au-dessus de l'origine, et y reste quand l'origine bouge.
   */
  @Test
  public void grilleEtAxes() {
    CabriJava c = Figures.ouvre("axes-grille.fig");
    G_Axes axes = (G_Axes) Figures.elem(c, 2);
    G_Point o = (G_Point) Figures.elem(c, 1), p = (G_Point) Figures.elem(c, 4), q = (G_Point) Figures.elem(c, 5);
    assertEquals(2 * CM, axes.dx[0], 1e-9);
    assertEquals(-CM, axes.dy[1], 1e-9);
    assertEquals(1, axes.ech[0], 0);
    // px and py turn centimetres into pixels; here this is the node (1,1) cm.
    assertEquals(px(1), p.x, 1e-9);
    assertEquals(py(1), p.y, 1e-9);
    assertEquals(1, q.numaxe);
    assertEquals(px(-1), q.x, 1e-9);
    assertEquals(py(2), q.y, 1e-9);
    // l'axe des x passe a y = py(-1) = 236.8
    assertEquals(Color.black.getRGB(), dessine(c).getRGB(400, 237));

    glisse(c, p.x, p.y, px(-3.4), py(-0.4));
    assertEquals(px(-3), p.x, 1e-9);
    assertEquals(py(0), p.y, 1e-9);

    // After the origin moves, the axis point stays 3 cm above it and the grid point stays on the
    // same node.
    glisse(c, o.x, o.y, 230, 250);
    assertEquals(230, o.x, 0);
    assertEquals(230, q.x, 1e-9);
    assertEquals(250 - 3 * CM, q.y, 1e-9);
    // toujours au noeud (-1,1) : 230 - 2 cm, 250 - 1 cm
    assertEquals(230 - 2 * CM, p.x, 1e-9);
    assertEquals(250 - CM, p.y, 1e-9);
    assertTrue(Figures.erreurs().isEmpty());
  }

  /**
   * Axes d'origine O au centre et de points unites I (2,0) cm et J (0,1) cm : P (4,1.5) cm a pour
   * coordonnees (2, 1.5). J glisse de (249,161.2) a (249,123) : l'unite des y devient 76 px et
   * y = 1.5 cm / 76 px, x ne changeant pas.
   */
  @Test
  public void coordonnees() {
    CabriJava c = Figures.ouvre("axes-coord.fig");
    G_Texte x = (G_Texte) Figures.elem(c, 6), y = (G_Texte) Figures.elem(c, 7);
    assertEquals(2, x.valeur, 1e-9);
    assertEquals(1.5, y.valeur, 1e-9);
    G_Point j = (G_Point) Figures.elem(c, 3);
    glisse(c, j.x, j.y, 249, 123);
    assertEquals(2, x.valeur, 1e-9);
    assertEquals(1.5 * CM / 76, y.valeur, 1e-9);
    assertTrue(Figures.erreurs().isEmpty());
  }

  /** tous les echantillons sont a r de (cx,cy) ; seul le premier ouvre un morceau */
  static void surCercle(G_Lieu l, double cx, double cy, double r) {
    assertEquals(40, l.nbptseff);
    // A value above 65535 marks the first sample of a piece; the remainder modulo 65536 is the x
    // coordinate.
    assertTrue(l.xPoints0[0] > 65535);
    for (int k = 0; k < l.nbptseff; k++) {
      if (k > 0) assertTrue(l.xPoints0[k] <= 65535);
      double x = l.xPoints0[k] % 65536, y = l.yPoints0[k];
      assertEquals(r, Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)), 1e-6);
    }
  }

  /**
   * A fixe, P sur le cercle de centre C et de rayon 2 cm, M milieu de [AP] : le lieu de M est le
   * cercle de centre (A+C)/2 et de rayon 1 cm. Le point 7 pose sur le lieu reste sur ce cercle a la
   * fleche d'une corde pres (40 echantillons : 37.8 (1 - cos(pi/39)) < 0.2 px). Pose en haut du
   * lieu, soit au quart du tour (t = 9.75/39), il est sur la corde 9 ; le pied du haut sur la corde
   * d'angles 0 et 2pi/39 est a la fraction 0.750 (calcul a la main).
   */
  @Test
  public void lieuDuMilieu() {
    CabriJava c = Figures.ouvre("axes-lieu.fig");
    G_Point a = (G_Point) Figures.elem(c, 1), ce = (G_Point) Figures.elem(c, 2), p = (G_Point) Figures.elem(c, 4);
    G_Point q = (G_Point) Figures.elem(c, 7);
    G_Lieu l = (G_Lieu) Figures.elem(c, 6);
    double xp = p.x, yp = p.y;
    // Recomputing the locus must leave the driving point P where it was.
    l.miseAJour();
    assertEquals(xp, p.x, 0);
    assertEquals(yp, p.y, 0);
    surCercle(l, px(0), py(0), CM);
    assertEquals(CM, q.distance(px(0), py(0)), 0.2);
    // pourcentage is the chord index times 1024 plus the fraction along that chord: chord 9 at
    // 0.75.
    assertEquals(9 * 1024 + 0.75, q.pourcentage, 0.01);

    glisse(c, ce.x, ce.y, 330, 170);
    // The new locus centre is the midpoint of A and the moved centre C.
    double cx = (a.x + 330) / 2, cy = (a.y + 170) / 2;
    surCercle(l, cx, cy, CM);
    assertEquals(CM, q.distance(cx, cy), 0.2);
    assertTrue(Figures.erreurs().isEmpty());
  }

  /**
   * Tableau de coin (-2,1) cm, 4 cm x 1.2 de large et 2 cm de haut : x 173..354, y 161..237 ; deux
   * lignes de deux cellules, la separation des colonnes a x = 173 + 181/2 = 263.
   */
  @Test
  public void tableau() {
    CabriJava c = Figures.ouvre("axes-table.fig");
    G_Table t = (G_Table) Figures.elem(c, 1);
    assertEquals("1\t2.5\n3\t4", t.label);
    assertEquals(Color.black.getRGB(), dessine(c).getRGB(263, 170));
    // With the context menu on, a press inside the table puts its label into contextstr.
    c.contextmenu = true;
    c.down(250, 190, 1);
    assertEquals(t.label, c.contextstr);
  }
}
