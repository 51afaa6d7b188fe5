import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Le programme demarre par CabriReader.main, avec un dossier personnel temporaire. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgrammeTest {
  /**
   * All tests share one running program and build on each other. NAME_ASCENDING runs them a_ to
   * h_; e_ and g_ reopen the page written by d_, and d_ expects the French chosen in c_.
   */
  static File maison;
  /** objets de sample.fig, macro Compas comprise */
  static final int SAMPLE = 13;

  @BeforeClass
  public static void demarre() throws Exception {
    maison = Files.createTempDirectory("maison").toFile();
    // user.home is set before main, so preferences are written to and read from the temporary
    // folder only.
    System.setProperty("user.home", maison.getPath());
    CabriReader.main(new String[0]);
  }

  static MenuBar menus() {
    return CabriReader.f.getMenuBar();
  }

  /** envoie a l'article de libelle nom du menu ce qu'envoie un clic sur lui (qui coche ou
      decoche une case) */
  static void clic(Menu menu, String nom) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      MenuItem m = menu.getItem(i);
      if (!m.getLabel().equals(nom)) continue;
      // The box is flipped first, as a real click does, so listeners reading getState see the new
      // value.
      if (m instanceof CheckboxMenuItem) ((CheckboxMenuItem) m).setState(!((CheckboxMenuItem) m).getState());
      // There is no break, so every article carrying this label gets the event.
      if (m instanceof ItemSelectable)
	m.dispatchEvent(new ItemEvent((ItemSelectable) m, ItemEvent.ITEM_STATE_CHANGED, nom, ItemEvent.SELECTED));
      else m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
    }
  }

  /** remplit, comme l'utilisateur, le prochain dialogue de fichier : dossier maison, nom */
  static void remplit(final String nom) {
    // The file dialog is modal and blocks the caller until it is hidden, so it is filled from
    // another thread. That thread polls every 100 ms. The tests' timeout ends a run whose dialog
    // never appears.
    new Thread() {
      public void run() {
	try {
	  while (true) {
	    for (Window w : Window.getWindows())
	      if (w instanceof FileDialog && w.isShowing()) {
		((FileDialog) w).setDirectory(maison.getPath() + File.separator);
		((FileDialog) w).setFile(nom);
		// Hiding the dialog returns from the modal show with the directory and file set above.
		w.setVisible(false);
		return;
	      }
	    Thread.sleep(100);
	  }
	} catch (InterruptedException e) { }
      }
    }.start();
  }

  /** envoie au canevas ce qu'envoie la souris, bouton 1 ou 2 */
  static void souris(CabriJava c, int id, int bouton, double x, double y, int clics) {
    // The mask names the button held down; button 2 is the middle one.
    int masque = bouton == 2 ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
    c.dispatchEvent(new MouseEvent(c, id, 0, masque, (int) Math.round(x), (int) Math.round(y), clics, false, bouton));
  }

  /**
   * This counts Label components at any depth of nested containers.
   */
  static int lignes(Container fenetre) {
    int n = 0;
    for (Component comp : fenetre.getComponents())
      if (comp instanceof Label) n++;
      else if (comp instanceof Container) n += lignes((Container) comp);
    return n;
  }

  /** menus du paquet anglais, puis francais par le menu Langues (article 10 de Edition) */
  @Test
  public void a_menusAnglaisPuisFrancais() {
    assertEquals("File", menus().getMenu(0).getLabel());
    assertEquals("Edit", menus().getMenu(1).getLabel());
    // l'avertissement de version perimee : "upgrade" sur deux lignes plus l'adresse
    int avertissements = 0;
    for (Window w : Window.getWindows())
      if (w instanceof MsgDialog2 && w.isShowing()) {
	assertEquals("Version expired", ((MsgDialog2) w).getTitle());
	assertEquals(3, lignes(w));
	avertissements++;
      }
    // Exactly one warning window must be showing at start-up.
    assertEquals(1, avertissements);
    clic((Menu) menus().getMenu(1).getItem(10), "fr");
    assertEquals("Fichier", menus().getMenu(0).getLabel());
    assertEquals("\u00c9dition", menus().getMenu(1).getLabel());
    assertEquals("Enregistrer les pr\u00e9f\u00e9rences", menus().getMenu(0).getItem(4).getLabel());
  }

  /** l'applet plus petite que ses barres de defilement, comme quand son cadre est compacte : le
      canevas garde sa taille ; dans la file AWT, que ne croise aucun redimensionnement du
      demarrage */
  @Test
  public void b_appletCompactee() throws Exception {
    EventQueue.invokeAndWait(() -> {
      CabriReader applet = (CabriReader) CabriReader.f.getComponent(0);
      // c.dim is copied so that the comparison is not against the very object a resize would
      // change.
      Dimension taille = applet.getSize(), canevas = new Dimension(CabriReader.c.dim);
      applet.setSize(10, 10);
      applet.dispatchEvent(new ComponentEvent(applet, ComponentEvent.COMPONENT_RESIZED));
      assertEquals(canevas, CabriReader.c.dim);
      // The original size is restored so the following tests keep the start-up layout.
      applet.setSize(taille);
    });
  }

  /** un fichier qui ne commence pas par Figure : fenetre d'erreur non bloquante */
  @Test(timeout = 30000)
  public void b_fichierInvalide() throws Exception {
    File faux = new File(maison, "faux.fig");
    Files.write(faux.toPath(), "Rien\n".getBytes());
    CabriJava c = CabriReader.c;
    // ce que fait CabriReader.ouvrirFigure une fois le fichier choisi
    c.initgraf(CabriReader.larg, CabriReader.haut, CabriReader.border, new Color(CabriReader.bordercolor),
	       new Color(CabriReader.bgcolor), CabriReader.imageabs);
    c.initfig(faux.getPath(), CabriReader.langue, CabriReader.origx, CabriReader.origy, CabriReader.control,
	      CabriReader.autocontrol, CabriReader.loop, CabriReader.opaque, CabriReader.etape);
    // List equality means exactly one error window is showing; its title ends with a space.
    assertEquals(Arrays.asList("Invalid figure "), Figures.erreurs());
    assertTrue(CabriReader.f.isShowing());
    assertEquals(0, c.liste.size());
  }

  /** langue et epaisseur enregistrees par le menu Fichier, relues au demarrage suivant */
  @Test
  public void c_preferencesRelues() throws Exception {
    clic((Menu) menus().getMenu(1).getItem(10), "fr");
    clic((Menu) menus().getMenu(1).getItem(4), "3");
    clic(menus().getMenu(0), "Enregistrer les pr\u00e9f\u00e9rences");
    assertTrue(new File(maison, ".CabriJava.properties").exists());
    // valeurs par defaut remises : seul le fichier peut redonner fr et 3
    CabriReader.langue = "en";
    CabriReader.border = 1;
    // The old frame goes first; main builds a new frame that CabriReader.f then refers to.
    CabriReader.f.dispose();
    CabriReader.main(new String[0]);
    assertEquals("Fichier", menus().getMenu(0).getLabel());
    // Only the preferences file can give 3 here, since border was reset to 1 above.
    assertEquals(3, CabriReader.c.border);
  }

  /** Fichier > Enregistrer en HTML, le controleur cache par Edition > Controleur : la page porte
      la balise applet de la figure ouverte */
  @Test(timeout = 30000)
  public void d_pageHtml() throws Exception {
    // la figure est dans le dossier de la page : le parametre file la nomme seule
    File fig = new File(maison, "sample.fig");
    // Files.copy fails if sample.fig is already in the folder.
    Files.copy(new File("src/test/resources/sample.fig").toPath(), fig.toPath());
    // ce que fait CabriReader.ouvrirFigure une fois le fichier choisi
    CabriReader.file = fig.getName();
    CabriReader.fileabs = fig.getPath();
    CabriReader.archive = maison.getPath();
    // The controller is shown here; the click below toggles it off, so the page carries false.
    CabriReader.c.initfig(fig.getPath(), CabriReader.langue, 0, 0, true, false, false, false, -1);
    clic(menus().getMenu(1), CabriReader.messages.getString("controller"));
    // This must start before actionEnregistrer, which blocks on the dialog.
    remplit("page.html");
    ((CabriReader) CabriReader.f.getComponent(0)).actionEnregistrer();
    String page = new String(Files.readAllBytes(new File(maison, "page.html").toPath()));
    assertTrue(page, page.contains("<APPLET CODE=\"CabriJava.class\""));
    assertTrue(page, page.contains("<PARAM NAME=file VALUE=\"sample.fig\">"));
    // The French language comes from c_preferencesRelues.
    assertTrue(page, page.contains("<PARAM NAME=lang VALUE=\"fr\">"));
    // le noir par defaut s'ecrit sur six chiffres, comme le relit CabriReader.couleur
    assertTrue(page, page.contains("<PARAM NAME=bordercolor VALUE=\"#000000\">"));
    assertTrue(page, page.contains("<PARAM NAME=controller VALUE=\"false\">"));
  }

  /** la page de d_pageHtml ouverte par Fichier > Ouvrir : la figure relue, son nom en titre, le
      controleur toujours cache */
  @Test(timeout = 30000)
  public void e_pageHtmlRouverte() {
    // The list is emptied first, so the size check proves the page's figure was read.
    CabriReader.c.liste.removeAllElements();
    remplit("page.html");
    clic(menus().getMenu(0), CabriReader.messages.getString("open"));
    assertEquals(SAMPLE, CabriReader.c.liste.size());
    assertEquals("sample.fig", CabriReader.f.getTitle());
    // The controller value comes from the controller parameter in the page.
    assertFalse(CabriReader.c.controller);
  }

  /** Fichier > Ouvrir d'une archive zip : la figure lue est l'entree du meme nom qu'elle */
  @Test(timeout = 30000)
  public void f_figureDansUnZip() throws Exception {
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(maison, "triangle.zip")));
    // A decoy entry that is not a figure: reading it would give an error window and an empty list.
    zip.putNextEntry(new ZipEntry("autre.fig"));
    zip.write("Rien\n".getBytes());
    zip.putNextEntry(new ZipEntry("figures/triangle.fig"));
    zip.write(Files.readAllBytes(new File("src/test/resources/sample.fig").toPath()));
    // close writes the archive's central directory; without it the zip cannot be read.
    zip.close();
    CabriReader.c.liste.removeAllElements();
    remplit("triangle.zip");
    clic(menus().getMenu(0), CabriReader.messages.getString("open"));
    assertEquals(SAMPLE, CabriReader.c.liste.size());
    assertEquals("triangle.zip", CabriReader.f.getTitle());
  }

  /** le controleur remontre, un double clic affiche la barre d'outils ; le clic du milieu sur
      le point 1 met "point 1 " dans le presse-papiers */
  @Test
  public void g_clicDuMilieu() throws Exception {
    CabriJava c = CabriReader.c;
    clic(menus().getMenu(1), CabriReader.messages.getString("controller"));
    // The click count 2 on press and release makes this a double click.
    souris(c, MouseEvent.MOUSE_PRESSED, 1, 5, 5, 2);
    souris(c, MouseEvent.MOUSE_RELEASED, 1, 5, 5, 2);
    assertTrue(c.affoutils);
    G_Point p = (G_Point) c.liste.elementAt(0);
    // A canvas pixel is the element's coordinates plus the origin offset.
    souris(c, MouseEvent.MOUSE_PRESSED, 2, p.x + c.origx, p.y + c.origy, 1);
    assertEquals("point 1 ", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }

  /** une page dont l'applet n'est pas celle du lecteur : l'ouverture revient sans figure ; la
      meme applet avant celle de d_ mise en boucle : pas de choix d'applet, la figure lue, la
      case Animation cochee */
  @Test(timeout = 30000)
  public void g_pagesEtrangeres() throws Exception {
    // The applet code is not CabriJava.class, so there is nothing for the reader to open.
    String autre = "<APPLET CODE=\"Autre.class\" WIDTH=10 HEIGHT=10></APPLET>\n";
    Files.write(new File(maison, "autre.html").toPath(), autre.getBytes());
    CabriReader.c.liste.removeAllElements();
    remplit("autre.html");
    clic(menus().getMenu(0), CabriReader.messages.getString("open"));
    assertEquals(0, CabriReader.c.liste.size());
    String page = new String(Files.readAllBytes(new File(maison, "page.html").toPath()));
    // The page's own applet follows the foreign one, with loop set to true.
    page = autre + page.replace("</APPLET>", "<PARAM NAME=loop VALUE=\"true\">\n</APPLET>");
    Files.write(new File(maison, "mixte.html").toPath(), page.getBytes());
    remplit("mixte.html");
    clic(menus().getMenu(0), CabriReader.messages.getString("open"));
    assertEquals(SAMPLE, CabriReader.c.liste.size());
    for (Window w : Window.getWindows()) assertFalse(w instanceof AppletChoice && w.isShowing());
    // Article 14 of Edition is checked because of loop=true.
    assertTrue(((CheckboxMenuItem) menus().getMenu(1).getItem(14)).getState());
  }

  /** preferences enregistrees puis epaisseur changee : Quitter montre la fenetre de
      confirmation ; personne n'y repond, la reponse terminerait le programme */
  @Test(timeout = 30000)
  public void h_quitterDemandeConfirmation() throws Exception {
    // Saving and then changing the thickness leaves an unsaved change, which is what makes Quitter
    // ask for confirmation.
    clic(menus().getMenu(0), CabriReader.messages.getString("save"));
    clic((Menu) menus().getMenu(1).getItem(4), "2");
    // The confirmation window blocks its caller. As a daemon, this thread does not keep the JVM
    // alive when it ends.
    Thread quitte = new Thread() {
      public void run() { clic(menus().getMenu(0), CabriReader.messages.getString("quit")); }
    };
    quitte.setDaemon(true);
    quitte.start();
    boolean confirme = false;
    // This waits for ConfirmQuit to show; the timeout ends the test otherwise.
    while (!confirme) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) confirme |= w instanceof ConfirmQuit && w.isShowing();
    }
    assertTrue(CabriReader.f.isShowing());
  }
}
