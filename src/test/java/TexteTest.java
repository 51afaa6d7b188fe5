import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import javax.swing.DebugGraphics;
import org.junit.Test;

/**
 * Etiquettes, textes et nombres (G_Texte) tels que le lecteur de figures les construit.
 * Pixels : x = 249 + 37.795 cm, y = 199 - 37.795 cm.
 */
public class TexteTest {

  /** les chaines que t trace, mises bout a bout */
  static String trace(G_Texte t) {
    final StringBuilder sb = new StringBuilder();
    // Only drawString is overridden to collect the text; the 10x10 image merely provides a
    // Graphics.
    Graphics g = new DebugGraphics(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()) {
      public void drawString(String s, int x, int y) { sb.append(s); }
    };
    t.traceElement(g, true);
    return sb.toString();
  }

  @Test
  public void longueurDuSegmentSuitLeGlisser() {
    CabriJava c = Figures.ouvre("texte-longueur.fig");
    G_Texte l = (G_Texte) Figures.elem(c, 4);
    // A(0,0) B(3,4) : 5 cm, avec les 3 decimales du fichier
    assertEquals("5.000 cm", l.label);
    // B, en (362.385,47.82), est lache en (362,199) : AB = 362-249 = 113 px = 2.98981 cm
    c.move(362, 48);
    Figures.glisse(c, 362.385, 47.82, 362, 199);
    // 113 / 37.795 = 2.98981 cm, written with 3 decimals.
    assertEquals("2.990 cm", l.label);
    c.changeLangue("fr");
    // After changeLangue the label is rebuilt with the French decimal comma.
    assertEquals("2,990 cm", l.label);
    assertTrue(Figures.erreurs().isEmpty());
  }

  @Test
  public void texteMontreLaValeurDeSonNombre() {
    CabriJava c = Figures.ouvre("texte-longueur.fig");
    assertEquals("Length: 5.000 cm", trace((G_Texte) Figures.elem(c, 5)));
  }

  @Test
  public void calculAvecVariableEtFonctions() {
    CabriJava c = Figures.ouvre("texte-formule.fig");
    // a = 4.5 : sqrt(4.5*8) - abs(1-5)^2/8 = 6 - 16/8 = 4, 3 decimales
    assertEquals("4.000", ((G_Texte) Figures.elem(c, 2)).label);
  }

  @Test
  public void etiquetteDuCercleGardeSaDistance() {
    CabriJava c = Figures.ouvre("texte-cercle.fig");
    G_Cercle ce = (G_Cercle) Figures.elem(c, 2);
    // etiquette a (98+2, -30) du centre (249,199) ; rayon 2 cm = 2*coeff2 px
    // le cercle, pris en (173,199), est tire en (149,199) : rayon 100 px
    c.move(173, 199);
    Figures.glisse(c, 173, 199, 149, 199);
    // The centre is at (249,199) and the edge is dropped at (149,199): 249 - 149 = 100 px.
    assertEquals(100, ce.rayon, 1e-9);
    G_Texte e = ce.etiquette;
    // The label's gap outside the circle and its direction from the centre are both unchanged by
    // the new radius.
    assertEquals(Math.hypot(100, 30) - 2 * c.coeff2, Math.hypot(e.posx, e.posy) - ce.rayon, 1e-9);
    assertEquals(Math.atan2(-30, 100), Math.atan2(e.posy, e.posx), 1e-9);
  }

  /** les octets 128 et plus d'un fichier passent par la table de sa plate-forme ; 127 reste tel quel */
  @Test
  public void accentsDesFichiersWindowsEtMac() {
    assertEquals("caf\u00e9 \u20ac\u007f", Figures.elem(Figures.ouvre("texte-accents-win.fig"), 1).etiquette.label);
    assertEquals("caf\u00e9 \u20ac", Figures.elem(Figures.ouvre("texte-accents-mac.fig"), 1).etiquette.label);
    assertTrue(Figures.erreurs().isEmpty());
  }
}
