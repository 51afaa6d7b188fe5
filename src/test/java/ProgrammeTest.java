import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Le programme demarre par CabriReader.main, avec un dossier personnel temporaire. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgrammeTest {
  static File maison;

  @BeforeClass
  public static void demarre() throws Exception {
    maison = Files.createTempDirectory("maison").toFile();
    System.setProperty("user.home", maison.getPath());
    CabriReader.main(new String[0]);
  }

  static MenuBar menus() {
    return CabriReader.f.getMenuBar();
  }

  /** envoie a l'article de libelle nom du menu ce qu'envoie un clic sur lui */
  static void clic(Menu menu, String nom) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      MenuItem m = menu.getItem(i);
      if (!m.getLabel().equals(nom)) continue;
      if (m instanceof ItemSelectable)
	m.dispatchEvent(new ItemEvent((ItemSelectable) m, ItemEvent.ITEM_STATE_CHANGED, nom, ItemEvent.SELECTED));
      else m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
    }
  }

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
    assertEquals(1, avertissements);
    clic((Menu) menus().getMenu(1).getItem(10), "fr");
    assertEquals("Fichier", menus().getMenu(0).getLabel());
    assertEquals("\u00c9dition", menus().getMenu(1).getLabel());
    assertEquals("Enregistrer les pr\u00e9f\u00e9rences", menus().getMenu(0).getItem(4).getLabel());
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
    CabriReader.f.dispose();
    CabriReader.main(new String[0]);
    assertEquals("Fichier", menus().getMenu(0).getLabel());
    assertEquals(3, CabriReader.c.border);
  }

  /** Fichier > Enregistrer en HTML : la page porte la balise applet de la figure ouverte ; le
      dialogue d'enregistrement est rempli comme par l'utilisateur */
  @Test(timeout = 30000)
  public void d_pageHtml() throws Exception {
    // la figure est dans le dossier de la page : le parametre file la nomme seule
    File fig = new File(maison, "sample.fig");
    Files.copy(new File("src/test/resources/sample.fig").toPath(), fig.toPath());
    // ce que fait CabriReader.ouvrirFigure une fois le fichier choisi
    CabriReader.file = fig.getName();
    CabriReader.fileabs = fig.getPath();
    CabriReader.archive = maison.getPath();
    CabriReader.c.initfig(fig.getPath(), CabriReader.langue, 0, 0, true, false, false, false, -1);
    new Thread() {
      public void run() {
	try {
	  while (true) {
	    for (Window w : Window.getWindows())
	      if (w instanceof FileDialog && w.isShowing()) {
		((FileDialog) w).setDirectory(maison.getPath() + File.separator);
		((FileDialog) w).setFile("page.html");
		w.setVisible(false);
		return;
	      }
	    Thread.sleep(100);
	  }
	} catch (InterruptedException e) { }
      }
    }.start();
    ((CabriReader) CabriReader.f.getComponent(0)).actionEnregistrer();
    String page = new String(Files.readAllBytes(new File(maison, "page.html").toPath()));
    assertTrue(page, page.contains("<APPLET CODE=\"CabriJava.class\""));
    assertTrue(page, page.contains("<PARAM NAME=file VALUE=\"sample.fig\">"));
    assertTrue(page, page.contains("<PARAM NAME=lang VALUE=\"fr\">"));
    // le noir par defaut s'ecrit sur six chiffres, comme le relit CabriReader.couleur
    assertTrue(page, page.contains("<PARAM NAME=bordercolor VALUE=\"#000000\">"));
  }
}
