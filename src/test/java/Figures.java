import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a figure of src/test/resources in a CabriJava canvas hosted by a Frame, as CabriReader
 * does (initgraf then initfig), and drags on it through down/drag/up.
 */
class Figures {
  /**
   * CM = 96/2.54 ≈ 37.795 px per cm, so px(2) = 249 + 75.59 = 324.59.
   */
  static final int LARGEUR = 500, HAUTEUR = 400;
  /** pixels par cm d'une figure MS-Windows (96 dpi), et pixel du centre de la fenetre
      ((LARGEUR-1)/2, (HAUTEUR-1)/2 en entiers) ou tombe l'origine des cm du fichier */
  static final double CM = 96 / 2.54, CX = 249, CY = 199;

  /** pixel du canevas d'une abscisse ou d'une ordonnee du fichier, en cm (y vers le haut) */
  static double px(double cm) { return CX + cm * CM; }
  /**
   * Pixel rows grow downward, so a positive ordinate in cm moves up: py(1) = 199 - 37.795 = 161.2.
   */
  static double py(double cm) { return CY - cm * CM; }

  static CabriJava ouvre(String nom) {
    Frame f = new Frame();
    CabriJava c = new CabriJava(LARGEUR, HAUTEUR, null);
    f.add(c);
    f.pack();
    f.setSize(LARGEUR, HAUTEUR);
    f.setVisible(true);
    c.changeLangue("en");
    // The canvas is set up by initgraf before initfig reads the file into it, in the same order
    // CabriReader uses.
    c.initgraf(LARGEUR, HAUTEUR, 1, Color.black, Color.white, null);
    String chemin = new File("src/test/resources/" + nom).getAbsolutePath();
    c.initfig(chemin, "en", 0, 0, false, false, false, false, -1);
    return c;
  }

  /** element n (1-based, as in the file) */
  static G_Element elem(CabriJava c, int n) {
    // The list is 0-based, so element 1 of the file is elementAt(0).
    return (G_Element) c.liste.elementAt(n - 1);
  }

  /** drags from (x0,y0) to (x1,y1) in canvas pixels; the pointer first moves over (x0,y0),
      where move picks the element */
  static void glisse(CabriJava c, double x0, double y0, double x1, double y1) {
    // Each coordinate is rounded to a whole pixel, so a target in cm is reached only to within
    // half a pixel.
    c.move((int) Math.round(x0), (int) Math.round(y0));
    c.down((int) Math.round(x0), (int) Math.round(y0), 1);
    // The drag passes through the midpoint before it reaches the end point.
    c.drag((int) Math.round((x0 + x1) / 2), (int) Math.round((y0 + y1) / 2));
    c.drag((int) Math.round(x1), (int) Math.round(y1));
    c.up((int) Math.round(x1), (int) Math.round(y1), 1);
  }

  /** titles of the error windows (MsgDialog1) now showing */
  static List<String> erreurs() {
    List<String> titres = new ArrayList<String>();
    // The exact class is compared, so subclasses of MsgDialog1 are not counted, and isShowing
    // leaves out windows that are disposed or hidden but still listed.
    for (Window w : Window.getWindows())
      if (w.getClass() == MsgDialog1.class && w.isShowing()) titres.add(((Dialog) w).getTitle());
    return titres;
  }
}
