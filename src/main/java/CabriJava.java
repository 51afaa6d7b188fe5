/*
 * Shows an interactive geometry figure on an AWT canvas: lireFichierCabri parses a text figure
 * file line by line into the element list liste, reading it through a file URL (optionally inside
 * a zip archive) or as a plain local file, and expands macro applications from macros defined in
 * the file or built in by the static block. The host constructs the canvas, then calls initgraf,
 * which finds the enclosing Frame, the OS name, the MediaTracker and the tool icons, and then
 * initfig, which loads the figure, fills listvis and starts the background thread. MyListener
 * routes mouse events to down, drag, up, move, enter and exit, which share hit (the active toolbar
 * tool), dervis (how many visible elements are drawn), elemcour and listeRessort with run and
 * update. run blinks selectable elements, steps playback and raises toolbar help, while update
 * composes traces, fills, outlines, springs, labels and the toolbar into offImage, which paint
 * then copies to the screen.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runnable so that run can be the body of cabriThread, which start creates.
 */
public class CabriJava extends Canvas implements Runnable {
  
  /**
   * Optional host window; when set, initfig passes it the figure size, tool changes are mirrored
   * through modifCheckMenu and panning keeps its static origin in step.
   */
  CabriReader cabreader = null;

  /**
   * Static, so the expiry notice in initgraf appears at most once per class load, however many
   * canvases exist.
   */
  static boolean excludemsg = false;

  /**
   * Built with the deprecated year-since-1900 Date constructor; initgraf compares the current time
   * with it.
   */
  static final Date expiredate = new Date (100, 10, 15);

  /**
   * Capacity of elements and typesElements, the candidates that move collects under the cursor.
   */
  static final int maxambig = 10;


  /**
   * Figure path given to initfig; read directly as a local file when no URL can be built, and set
   * to null when loading fails.
   */
  String filestr;
  /**
   * Last path component of filestr; lireFichierCabri cuts it at its first dot before comparing it
   * with zip entry names, so it can lose its extension.
   */
  String filecourt;
  /**
   * run loops only while this field still refers to the running thread, so start makes a thread
   * only when it is null and stop clears it.
   */
  private Thread cabriThread = null;
  // minuterie du dernier clic simple, qu'un double clic arrete
  private Timer tclic = null;

  /**
   * Every element read from the figure, in file order; an element's number in trace strings,
   * spring strings and clipboard text is its index here plus one.
   */
  Vector liste;
  /**
   * Visible elements in file order, filled by initfig; only the first dervis of them are drawn,
   * hit-tested or blinked.
   */
  Vector listvis;
  /**
   * Original colour of the listvis element at the same index, used to restore colours after
   * blinking has turned elements white.
   */
  Vector listcol;
  /**
   * Indices into liste of the elements depending on the one being dragged, sorted ascending by
   * triSurTas so deplaceLies refreshes them in file order; null outside a drag.
   */
  Vector listdrag;
  /**
   * For each liste index, a Vector of Integer indices of the elements built on it; addDrag follows
   * these transitively.
   */
  Vector listdep;
  /**
   * listelem, listconst and listmdC are parallel lookups (type name, constituents, mdC) that
   * trouveElem scans to reuse a macro result already present; lireFichierCabri sets them to null
   * once the file is read.
   */
  Vector listelem;
  Vector listconst;
  Vector listmdC;
  /**
   * nbvis counts visible elements; dervis is the playback position, the number of leading listvis
   * entries drawn, kept between 0 and nbvis by the step buttons, the slider and run.
   */
  int nbvis = 0;
  int dervis = -1;

  /**
   * elemcour is the element under the cursor as found by move; elemchoisi is the one picked from
   * the ambiguity popup, which move keeps as current while the cursor stays on it.
   */
  G_Element elemcour;
  G_Element elemchoisi;
  /**
   * Candidates under the cursor that can be dragged or used by the trace or spring tool, filled up
   * to index derelem (-1 when empty); nbpoints counts the points among them and typesElements
   * holds their popup captions.
   */
  G_Element[] elements = new G_Element[maxambig];
  int nbpoints = 0;
  String[] typesElements = new String[maxambig];
  int derelem = -1;



  /**
   * offImage is the back buffer rebuilt by every update; bgImage holds background, border and the
   * trails of indelible elements, and only resize and construitFond repaint it.
   */
  Image toolsImage, tmpImage, offImage, bgImage;

  Graphics offGraphics, bgGraphics;

  Dimension dim = new Dimension (1, 1);

  Rectangle R;

  /**
   * Origin read from the file's Window line, already scaled by convcoord; zero when the line is
   * absent.
   */
  double wcx = 0, wcy = 0;
  /**
   * Pixels per file unit chosen from the file header; static, so the last figure loaded sets it
   * for every instance. coeff2 is the instance copy used by convcoord and by spring strings, and
   * coeffexact is the divisor of the ppifaux label rescaling.
   */
  static double coeff = 30;
  double coeff2 = 30.0, coeffexact = 30.0;

  /**
   * When true after loading, label positions are multiplied by coeff2/coeffexact; ppiexact is set
   * for headers whose platform token is MacOS or starts with 1.
   */
  boolean ppifaux = false;
  boolean ppiexact = false;
 
  /**
   * Screen size, used by affichFenetre to centre dialogs on the screen.
   */
  Dimension ecran = Toolkit.getDefaultToolkit().getScreenSize();


  String langue="en";

  /**
   * Locale set by changeLangue and pushed into axes and text elements.
   */
  Locale loc;

  /**
   * URL of the figure, or of the picture while changeImageFond runs; when null, lireFichierCabri
   * reads filestr as a local file.
   */
  URL url1 = null;

  DataInputStream file;


  /**
   * Created by initgraf; id 0 is the background picture and ids 1 to nboutils the tool icons,
   * which is why initfig waits on id 0 before parsing.
   */
  MediaTracker tracker;

  /**
   * x and y are the cursor in figure coordinates (mouse minus origin), where the type label is
   * drawn; x_dep_Trans and y_dep_Trans are the drag anchor handed to actionDrag.
   */
  int x, y, x_dep_Trans, y_dep_Trans;

  /**
   * Springs shown and edited with tool 7; created empty by initfig, so changeRessorts and the
   * mouse handlers need initfig to have run.
   */
  Vector listeRessort = null;

  /**
   * Cleared by the first element drag while springs exist; from then on a context press no longer
   * copies spring descriptions.
   */
  boolean renseigneres = true;

  /**
   * Number of springs marked for endless animation; while it is non-zero update never ends
   * animencours by itself.
   */
  int nbAniminf = 0;

  /**
   * Set by drag so the single-click timer started in up does not toggle the animation after a
   * drag.
   */
  boolean dragaeulieu=false;

  boolean animencours = false;

  /**
   * When set, update draws the type label of elemcour at x, y.
   */
  boolean afficherType = false;

  /**
   * Set when a press landed on an element that drag may now move; cleared when the press opens the
   * ambiguity popup instead.
   */
  boolean inElement = false;

  /**
   * Set while the pointer is outside the canvas; drag returns at once and no translation is
   * applied meanwhile.
   */
  boolean dehors = false;

  /**
   * When set, run alternates selectable elements between white and their colour instead of
   * handling playback.
   */
  boolean blink = false;

  /**
   * True until initfig has loaded a figure; the mouse handlers skip most of their work while it is
   * set.
   */
  boolean prepa = true;

  /**
   * Whether the toolbar strip at the bottom is drawn and hit-tested.
   */
  boolean affoutils = false;
  
  /**
   * Whether a double click may show the toolbar; initgraf clears it when tools.gif cannot be read.
   */
  boolean controller = true;
  
  boolean autocontrol = true;

  /**
   * When set, update draws each fill just before its element's outline instead of all fills first.
   */
  boolean opaque = false;

  /**
   * Pointer is over the toolbar; run raises the help popup only while this is set.
   */
  boolean dansoutils = false;

  /**
   * A press with the pan tool, or with Ctrl and no tool, has started a pan, so drag moves the
   * origin.
   */
  boolean clicfig = false;
  
  /**
   * A spring is being stretched between press and release with tool 7; several methods declare
   * locals of the same name, hence this.ressort in up.
   */
  boolean ressort = false;

  /**
   * Ctrl or button 3 held, as reported by MyListener; with no tool selected it makes presses pan
   * the figure.
   */
  boolean controlpress = false;

  /**
   * Set by MyListener for a popup-trigger or button-2 press; down then fills contextstr, which
   * constructionOutils shows while the toolbar is on.
   */
  boolean contextmenu = false;

  String contextstr = "";
  

  static final int distmaxelem = 5;
  /**
   * Pixel width and height of one tool icon; every toolbar position is counted in steps of
   * largoutils from the border.
   */
  static final int largoutils = 15, hautoutils = 16;
  /**
   * Hit tests use tolerance/4.0, a 5-pixel radius, and drag lets the slider follow the mouse up to
   * tolerance pixels above or below the strip.
   */
  static final int tolerance = 20;
  /**
   * Number of 15-pixel tiles cut from tools.gif into outils.
   */
  static final int nboutils = 25;
  /**
   * Milliseconds: the pause before a toolbar help popup and the interval between automatic or held
   * steps.
   */
  static final long tempsaide = 1000;
  /**
   * Frames a spring animation runs before stopping, unless some spring animates endlessly.
   */
  static final int nbetapanim=50;
  /**
   * Palette referenced by index from couleur.
   */
  static final Color[] couls = 
    { (Color.white), (Color.yellow), new Color (255, 102, 0), 
	new Color (221, 0, 0), new Color (255, 0, 153), new Color (51, 0, 153), 
	new Color (0, 0, 221), new Color (0, 153, 255), new Color (0, 187, 0), 
	new Color (0, 102, 0), new Color (102, 51, 0), new Color (153, 102, 51),
	new Color (204, 204, 204), new Color (136, 136, 136), 
	new Color (68, 68, 68), 
	(Color.black), new Color (138, 43, 226), (Color.magenta), 
	new Color (255, 20, 147), new Color (128, 0, 0), new Color (139, 69, 19),
	new Color (218, 165, 32), new Color (128, 128, 0), 
	new Color (107, 142, 35), new Color (0, 100, 0), new Color (0, 128, 0),
	new Color (50, 205, 50), new Color (0, 250, 154), new Color (0, 128, 128),
	new Color (32, 178, 170), new Color (65, 105, 225), 
	new Color (0, 0, 128), new Color (75, 0, 130), new Color (186, 85, 211), 
	new Color (128, 0, 128), new Color (199, 21, 133), new Color (220, 20, 60),
	(Color.lightGray), (Color.gray), (Color.darkGray), (Color.black) 
    };

  /**
   * Animation frames played since the springs started; departAnim uses it to run them back.
   */
  int etapanim=0;

  /**
   * finjog is the slider's right end and posjog the knob position, both measured from the border;
   * resize recomputes finjog from the width.
   */
  int finjog = 45;
  int posjog;
  /**
   * Offset between the press point and the knob, so grabbing the knob does not make it jump.
   */
  int deltajogx;
  /**
   * dercom is the toolbar button under the pointer (1 play, 2 slider, 3 to 8 the buttons, 0 none)
   * and selects the aide key; hit is the active tool: 1 plays, 2 slider, 3 and 4 step back and
   * forward, 5 pans, 6 marks traces, 7 edits springs, 8 acts once and resets to 0.
   */
  int dercom = 0, hit = 0;
  /**
   * False while a mouse button is held; run repeats held steps and constructionOutils draws the
   * ambiguity popup only then.
   */
  boolean sourishaut = true;
  /**
   * Time in milliseconds of the last toolbar activity or repeated step.
   */
  long dertempscom;

  /**
   * Border width in pixels; drawing is clipped to the area inside it.
   */
  int border=1;
  Color bordcol, bgcol=Color.white;
  /**
   * backimage is the tiled background picture, or null for a plain bgcol fill.
   */
  Image offscreenImg, backimage;

  String backimagefile;

  /**
   * System clipboard for context texts; null when a security manager refuses it.
   */
  Clipboard clipbd = null;

  /**
   * Static bundle loaded by changeLangue and shared by every instance; besides messages it holds
   * the three byte-to-character tables.
   */
  static ResourceBundle messages;

  /**
   * Tool icons cut from tools.gif; constructionOutils and affichPopUp pick them by fixed index.
   */
  public static Image outils[] = new Image[nboutils];

  /**
   * Message keys for the help popup, indexed by dercom minus one.
   */
  static final String aide[] = { "animation", "choice", "backward", "forward", 
				 "drag", "trace", "spring", "figure" };

  boolean affaide = false;

  /**
   * Metrics of the toolbar font, used to size popups.
   */
  FontMetrics fm;

  /**
   * Press point minus origin when a pan starts; drag then sets origin = mouse - anchor. The reader
   * variants do the same for CabriReader's static origin.
   */
  int x_dep_orig, y_dep_orig, x_dep_orig_reader, y_dep_orig_reader;

  /**
   * Pixel position of the figure origin in the canvas; mouse coordinates become figure coordinates
   * by subtracting it.
   */
  int origx = 0, origy = 0;

  /**
   * Last mouse position, used for popup hover tests and for the end of the spring being stretched.
   */
  int derx = 0, dery = 0;

  /**
   * Press position, where the ambiguity popup is anchored.
   */
  int downx = 0, downy = 0;
  

  /**
   * Nearest enclosing Frame, found by initgraf; cursor changes and dialogs use it, and resize does
   * nothing while it is null.
   */
  Container root = null;

  /**
   * ch holds the last byte read by lireLigne (-1 at end of stream); ch1 keeps the byte that ended
   * the first line for line-ending detection.
   */
  int indch = 0, ch = 0, ch1;
  /**
   * msgerr stops message from opening more than one dialog; cabrimac and cabridos choose which
   * table lireLigne uses for bytes from 128 up.
   */
  boolean msgerr = false, cabrimac = false, cabridos = false;
  String cabversion = "1.0", OS;
  /**
   * dos means CR LF line endings and unix LF only, both detected after the first line.
   */
  boolean dos, unix;
  DataInputStream fichier = null;
  /**
   * Parser state shared by the reading methods: each one advances st, mot and ligne and the next
   * carries on from where it left them.
   */
  StringTokenizer st;
  String mot = "", motdeb = "", ligne = "";
  /**
   * Most characters one lireLigne call returns; a longer line is cut there and its rest comes back
   * on the next call.
   */
  static final int taillebuflec = 4096;

  String[] fonts = Toolkit.getDefaultToolkit().getFontList();

  /**
   * Tables for bytes 128 to 255, filled by changeLangue; lireLigne indexes them with byte minus
   * 128.
   */
  static char[] tabMacUni = new char[256];
  static char[] tabWinUni = new char[256];
  static char[] tabDosUni = new char[256]; 


  /**
   * Item being filled for the current element; lireFichierCabri replaces it for each line read.
   */
  Item cour = new Item (this);
  
  static final double marge =1.2;


  /**
   * Macros defined in the figure's Used section; stays null when the file has none.
   */
  Vector lesMacros = null;

  /**
   * Built-in macro definitions added by the static block; ouvreMacro searches them before
   * lesMacros.
   */
  static Vector lesMacrosIntegrees = new Vector ();

  /**
   * Elements given to the current macro application; indObjetsInitiaux holds their liste indices
   * at the same positions, with an extra count packed into the high 16 bits when ouvreMacro read
   * one.
   */
  Vector objetsInitiaux;

  Vector indObjetsInitiaux;


  /**
   * elemfinal number of the last final object of the current macro placed so far;
   * lectureDesParametres skips components up to the next requested one.
   */
  int derElemFinal = 0;

  G_Macro macro = null;

  /**
   * Index in macro.methodesMacro where the method chosen by rechMethode starts; entries +0, +1,
   * +3, +4 and +5 from there are read as the static block lays them out.
   */
  int indMethMacro;
 
  /**
   * Cursor into composantsMacro; each component record takes 6 entries plus one per constituent,
   * and two more for Formula.
   */
  int indComposantsMacro;

  /**
   * Component records of the chosen method, taken from entry +5.
   */
  Vector composantsMacro = null;


  /**
   * Index of the last liste element before the macro application.
   */
  int nombreObjetsAvantMacro = 0;

  /**
   * Count of initial objects of the method; ouvreMacro starts indComposantsMacro here to skip
   * their type names.
   */
  int nbObjetsInitiaux;

  /**
   * Number of objects the method creates; sizes indElemCrees.
   */
  int nbObjetsCrees;

  /**
   * Initial objects plus the extra slots listed in the method's count vector; constituent numbers
   * below it name initial slots, numbers from it on name created objects.
   */
  int nbCsObjetsInitiaux;

  int rangObjetPrincipal;
  /**
   * For each created object of the macro, its liste index once built, or minus the index of its
   * component record while still pending.
   */
  int[] indElemCrees;

  /**
   * Next free slot in indElemCrees.
   */
  int indcree = 0;
  
  /**
   * Supported type names run together; indexOf on it gives the code passed to Item.construction,
   * only the offset of a name's first occurrence matters, and -1 marks an unsupported type.
   */
  static final String typesfaits=
    "PtPt/LineSegRayVecTrBissPerpIntCirArcPolParMidPBissSymReflInvTranTextNum"+
    "LgthAreaSloAngValEq/CoTransfRotDilAxesAnglePRegPolRegFormulaLocusCon"+
    "GridPerp?Par?IsOn?Equi?Col?Table";

  StringBuffer fig;
  
 static final int Perp = 0, Par = 1,
   IsOn = 2, Equi = 3, Col = 4;

 static {

   // Built-in Compass macro. Each method's info follows the layout lectureMethodeMacro builds:
   // three strings, of which ouvreMacro reads +0 as the initial object count and +1 as the created
   // object count, an Integer at +3, a Vector at +4 whose values ouvreMacro sums into extra
   // initial slots, and the component Vector at +5.
   Vector infoCompass = new Vector (); 
   String nomCompass = "Compass";
   {
     // The component Vector first names one type per initial object; each later record is type,
     // one string, final flag, mdC, constituent count, one more number, then the constituent
     // numbers.
     Vector methCompass = new Vector ();
     Vector compObjInit = new Vector ();
     infoCompass.addElement ("3");
     infoCompass.addElement ("3");
     infoCompass.addElement ("1");
     infoCompass.addElement (new Integer (1));
     methCompass.addElement ("point");
     compObjInit.addElement (new Integer (0));
     methCompass.addElement ("point");
     compObjInit.addElement (new Integer (0));
     methCompass.addElement ("point");
     compObjInit.addElement (new Integer (0));
     infoCompass.addElement (compObjInit);
     // With three initial points and no extra slots, numbers 0 to 2 name the given points and 3
     // onward the created objects: this Mid on 1 and 2 becomes object 3, the Sym on 0 and 3
     // becomes 4, and the Cir flagged final uses 2 and 4.
     methCompass.addElement ("Mid");
     methCompass.addElement ("0");
     methCompass.addElement ("0");
     methCompass.addElement ("0");
     methCompass.addElement ("2");
     methCompass.addElement ("1");
     methCompass.addElement (new Integer(1));
     methCompass.addElement (new Integer(2));
     methCompass.addElement ("Sym");
     methCompass.addElement ("0");
     methCompass.addElement ("0");
     methCompass.addElement ("0");
     methCompass.addElement ("2"); 
     methCompass.addElement ("1");
     methCompass.addElement (new Integer(0));
     methCompass.addElement (new Integer(3));
     methCompass.addElement ("Cir");
     methCompass.addElement ("1");
     methCompass.addElement ("1");
     methCompass.addElement ("0");
     methCompass.addElement ("2"); 
     methCompass.addElement ("2");
     methCompass.addElement (new Integer(2));
     methCompass.addElement (new Integer(4));
     infoCompass.addElement (methCompass);
   }
   {
     // Second method, taking a segment and a point; the segment's count 2 gives 2 + 2 = 4 initial
     // slots, so Mid on 1 and 3 becomes object 4, Sym on 0 and 4 becomes 5, and the final Cir uses
     // 3 and 5.
     Vector methCompass2 = new Vector ();
     Vector compObjInit2 = new Vector ();
     infoCompass.addElement ("2");
     infoCompass.addElement ("3");
     infoCompass.addElement ("1");
     infoCompass.addElement (new Integer(1));
     methCompass2.addElement ("segment");
     compObjInit2.addElement (new Integer (2));
     methCompass2.addElement ("point");
     compObjInit2.addElement (new Integer (0));
     infoCompass.addElement (compObjInit2);
     methCompass2.addElement ("Mid");
     methCompass2.addElement ("0");
     methCompass2.addElement ("0");
     methCompass2.addElement ("0");
     methCompass2.addElement ("2"); 
     methCompass2.addElement ("1");
     methCompass2.addElement (new Integer(1));
     methCompass2.addElement (new Integer(3));
     methCompass2.addElement ("Sym");
     methCompass2.addElement ("0");
     methCompass2.addElement ("0");
     methCompass2.addElement ("0");
     methCompass2.addElement ("2"); 
     methCompass2.addElement ("1");
     methCompass2.addElement (new Integer(0));
     methCompass2.addElement (new Integer(4));
     methCompass2.addElement ("Cir");
     methCompass2.addElement ("1");
     methCompass2.addElement ("1");
     methCompass2.addElement ("0");
     methCompass2.addElement ("2"); 
     methCompass2.addElement ("2");
     methCompass2.addElement (new Integer(3));
     methCompass2.addElement (new Integer(5));
     infoCompass.addElement (methCompass2);
   }
   {
     G_Macro macroCompass = new G_Macro (nomCompass, infoCompass);
     lesMacrosIntegrees.addElement (macroCompass);
   }

   // Built-in Vector Sum macro: two vectors and a point, each vector adding two slots, so slots 0
   // to 6 are initial and created objects start at 7.
   Vector infoVSum = new Vector (); 
   String nomVSum = "Vector Sum";
   {
     Vector methVSum = new Vector ();
     Vector vsObjInit = new Vector ();
     infoVSum.addElement ("3");
     infoVSum.addElement ("5");
     infoVSum.addElement ("2");
     infoVSum.addElement (new Integer(2));
     methVSum.addElement ("vector");
     vsObjInit.addElement (new Integer(2));
     methVSum.addElement ("vector");
     vsObjInit.addElement (new Integer(2));
     methVSum.addElement ("point");
     vsObjInit.addElement (new Integer(0));
     infoVSum.addElement (vsObjInit);
     // Mid on 4 and 6 gives 7, Sym on 3 and 7 gives 8, Mid on 1 and 8 gives 9, Sym on 0 and 9
     // gives 10 flagged final, and the final Vec uses 6 and 10; the header's 5 matches these five
     // created objects.
     methVSum.addElement ("Mid"); 
     methVSum.addElement ("0");
     methVSum.addElement ("0");
     methVSum.addElement ("0");
     methVSum.addElement ("2");
     methVSum.addElement ("1");
     methVSum.addElement (new Integer(4));
     methVSum.addElement (new Integer(6)); 
     methVSum.addElement ("Sym"); 
     methVSum.addElement ("0");
     methVSum.addElement ("0");
     methVSum.addElement ("0");
     methVSum.addElement ("2");
     methVSum.addElement ("1");
     methVSum.addElement (new Integer(3));
     methVSum.addElement (new Integer(7)); 
     methVSum.addElement ("Mid"); 
     methVSum.addElement ("0");
     methVSum.addElement ("0");
     methVSum.addElement ("0");
     methVSum.addElement ("2");
     methVSum.addElement ("1");
     methVSum.addElement (new Integer (1));
     methVSum.addElement (new Integer (8)); 
     methVSum.addElement ("Sym");
     methVSum.addElement ("0");
     methVSum.addElement ("1");
     methVSum.addElement ("0");
     methVSum.addElement ("2"); 
     methVSum.addElement ("1");
     methVSum.addElement (new Integer(0));
     methVSum.addElement (new Integer (9)); 
     methVSum.addElement ("Vec"); 
     methVSum.addElement ("0");
     methVSum.addElement ("1");
     methVSum.addElement ("0");
     methVSum.addElement ("2"); 
     methVSum.addElement ("2");
     methVSum.addElement (new Integer(6));
     methVSum.addElement (new Integer(10));
     
     infoVSum.addElement (methVSum);
   }
   {
     G_Macro macroVSum = new G_Macro (nomVSum, infoVSum);
     lesMacrosIntegrees.addElement (macroVSum);
   }
   
   lesMacrosIntegrees.trimToSize ();
 }

  /**
   * Sets drawing defaults and installs one listener for both button and motion events. resize
   * stays a no-op until initgraf has found the enclosing Frame, so nothing is drawn before that.
   */
  public CabriJava (int x, int y, String f) {
    bgcol = Color.white;
    bordcol = Color.black;
    border = 1;
    langue = "fr";
    backimagefile = "";
       
    dim=new Dimension (x, y);
    
    MyListener listener = new MyListener (this);
    addMouseListener (listener);
    addMouseMotionListener (listener);
       
    // A security manager may refuse clipboard access; clipbd then stays null and context texts are
    // only shown on screen.
    try {
      clipbd = getToolkit().getSystemClipboard();
    }
     catch (SecurityException ex) {
       clipbd = null;
     }
  } 
  /**
   * Same as the three-argument form, then applies border colour c, border width e, background b,
   * language l and background picture file i.
   */
  public CabriJava (int x, int y, String f, Color c, int e, Color b, 
		    String l, String i) {
    this(x, y, f);
    bgcol = b;
    bordcol = c;
    border = e;
    langue = l;
    backimagefile = i;
  }
  /**
   * Also keeps the host window r, used by initfig, the tool buttons and panning.
   */
  public CabriJava (int x, int y, String f, Color c, int e, Color b, 
		    String l, String i, CabriReader r) {
    this(x, y, f, c, e, b, l, i);
    cabreader = r;
  }

  /**
   * Only visible conics are recomputed; resize calls this once the origin has been shifted.
   */
  public void recalcConiques() {
    if (liste != null)
      for (int i = 0; i < liste.size(); i++){
	G_Element elem = (G_Element) liste.elementAt (i);
	if (elem instanceof G_Conique && elem.visible) 
	  ((G_Conique) elem).calcConique();
      }
  }
  /**
   * Overrides the deprecated Component.resize(Dimension). Rebuilds both off-screen images at the
   * new size, repaints background and border, resets the slider and moves the origin so the figure
   * keeps its place relative to the centre.
   */
  public void resize (Dimension d) {
    if (root == null) return;
    Dimension old =dim;    
    dim=d;
    // A fresh bgImage drops every trail drawn on the old one.
    bgImage=createImage (d.width, d.height);
    bgGraphics = bgImage.getGraphics();
    bgGraphics.clipRect (0, 0, d.width, d.height);
    if (backimage != null) {
      // tile the background image inside the border
      for (int dimx=border; dimx<d.width-1-border; dimx+=backimage.getWidth (null))
	for (int dimy=border; dimy<d.height-1-border; dimy+=backimage.getHeight (null))
	  bgGraphics.drawImage (backimage, dimx, dimy, this);
    }
    else {
      // Without a picture the whole image is filled, border area included; the border is drawn
      // over it next.
      bgGraphics.setColor(bgcol);
      bgGraphics.fillRect (0, 0, d.width, d.height);
    }
    // The border is border nested one-pixel rectangles, from the outer edge inward.
    if (border>0) {
      bgGraphics.setColor(bordcol);
      for (int z=0; z<border; z++)
	bgGraphics.drawRect (z, z, d.width-1-2*z, d.height-1-2*z);
    }
    // Clipping to the inner area keeps all later background drawing, trails included, off the
    // border.
    bgGraphics.clipRect (border, border, d.width-2*border, d.height-2*border);
    // The slider gets the inner width minus 90 pixels, room for six 15-pixel buttons: 398 inner
    // pixels give finjog 308, and 105 or fewer give 15, too short for constructionOutils to draw a
    // slider at all.
    int dimb=d.width-2*border;
    if (dimb<=105) 
      finjog=15;
    else
      finjog=dimb-90;
    posjog=finjog;
    // The back buffer gets the toolbar font, and fm keeps its metrics for sizing popups.
    offImage = createImage (d.width, d.height);
    offGraphics = offImage.getGraphics();
    Font f = null;
    if (OS.indexOf ("Mac")!=-1&& OS.indexOf ("Win")!=-1)
       f = new Font ("TimesRoman", Font.PLAIN, 10);
    else
      f = new Font ("SansSerif", Font.PLAIN, 9);
    fm = offGraphics.getFontMetrics (f);
    offGraphics.setFont (f);
    offGraphics.clipRect (0, 0, d.width, d.height);
    // Half the size change moves the origin: growing from 400 to 500 pixels wide adds 50 to origx.
    origx= origx-(old.width-d.width)/2;
    origy= origy-(old.height-d.height)/2;
    recalcConiques();
    repaint();
  }
  /**
   * Loads a local background picture by path. An empty name removes the picture; other names load
   * only when longer than four characters and ending in jpg or gif in any case, so "fond.GIF" is
   * accepted and "fond.png" refused. A refused or failing name beeps and restores the previous
   * picture and name. Waits on tracker id 0, so initgraf must have created tracker; nothing is
   * redrawn until resize or construitFond runs.
   */
  public void changeImageFond (String imagefile) {
    if (imagefile.equals ("")) {
      backimagefile=null;
      backimage=null;
      return;
    } 
    String oldimagefile=backimagefile;
    Image oldimage=backimage;
    try {
      backimagefile = imagefile;
      url1 = new URL ("file:"+backimagefile);
      if (backimagefile.length()>4) {
	String val = backimagefile.substring (backimagefile.length()-3, 
						backimagefile.length());
	val = val.toLowerCase();
	if (val.equals ("jpg")||val.equals ("gif")) {
	  backimage = Toolkit.getDefaultToolkit().getImage (url1);
	}
	else
	  backimage=null;
      }
      else
	backimage=null;
    }
    catch (Exception ex) {
      backimage=null;
      System.out.println (ex+" Missing background image : "+backimagefile);
      backimage=null;
    }
    if (backimage!=null) {
      try {
	tracker.addImage (backimage,0);
	tracker.waitForID(0);
      } catch (InterruptedException e) {
	backimage=null;
      }
    }
    else {
      Toolkit.getDefaultToolkit().beep();
      backimagefile=oldimagefile;
      backimage=oldimage;
    }
  }
  public void changeOpaque (boolean o) {
    opaque = o;
  }
  /**
   * The argument is negated: true forbids the toolbar and hides it at once.
   */
  public void changeControl (boolean c) {
    controller = !c;

    if (!controller)
      affoutils = false;
  }
  /**
   * Allows and shows the toolbar, or hides it, in one step.
   */
  public void changeAuto (boolean c) {
    autocontrol = c;
    affoutils = c;
  }
  /**
   * Only switches playback on, by selecting tool 1; false leaves the current tool as it is.
   */
  public void changeLoop (boolean l) {
    if (l) hit = 1;
  }
  /**
   * Loads languages_<locale>.properties from the class's package, or languages.properties for
   * English or when the localized file is absent, into the shared messages bundle. The three
   * character tables come from that bundle, or from the default one when it lacks them. Axes and
   * texts already loaded get the new locale and are refreshed. Failures are only printed.
   */
  public void changeLangue (String l) {
    loc = new Locale (l, "", "");
    try {
      String lang = "";
      if (!l.equals ("en")) {
	lang= "_"+loc.toString ();
      }
      String prop = "languages"+lang+".properties";
      InputStream is = getClass().getResourceAsStream (prop);
      if (is==null) {
	System.out.println 
	  (new String ("languages_"+loc+".properties not found in jar archive : "+
		       "default english language used"));
	is = getClass().getResourceAsStream ("languages.properties");
      }
      messages = new PropertyResourceBundle (is);
      is.close();
    
      try {
	// An end index of '\177' copies characters 0 to 126 of each table string.
	messages.getString ("tabMacUni").getChars (0, '\177', tabMacUni, 0);
	messages.getString ("tabWinUni").getChars (0, '\177', tabWinUni, 0);
	messages.getString ("tabDosUni").getChars (0, '\177', tabDosUni, 0);
      }
      catch (MissingResourceException ex) {
	InputStream op = getClass().getResourceAsStream ("languages.properties");
	ResourceBundle messagesdef = new PropertyResourceBundle (op);
	messagesdef.getString ("tabMacUni").getChars (0, '\177', tabMacUni, 0);
	messagesdef.getString ("tabWinUni").getChars (0, '\177', tabWinUni, 0);
	messagesdef.getString ("tabDosUni").getChars (0, '\177', tabDosUni, 0);
      }
      // Axes and texts get the locale so their displayed numbers follow it after miseAJour.
      if (liste != null) 
	for (int i = 0; i < liste.size(); i++) {
	  G_Element elem = (G_Element) liste.elementAt (i);
	  if (elem instanceof G_Axes) {
	    ((G_Axes) elem).locale=loc;
	    ((G_Axes) elem).miseAJour();
	  }
	  else
	    if (elem instanceof G_Texte) {
	      ((G_Texte) elem).locale=loc;
	      ((G_Texte) elem).miseAJour();
	    }
      }
    }
    catch (Exception ex) {
      System.out.println 
	(new String ("languages.properties not found in jar archive : "+ex));
    }
  }
  public void changeTrace (String trace) {
    try {
      StringTokenizer st = new StringTokenizer (trace, " ");
      while (st.hasMoreTokens()) {
	String type = st.nextToken();
	int num = Integer.parseInt (st.nextToken());
	if (num <= liste.size()) {
	  G_Element selem = (G_Element) liste.elementAt (num-1);
	  if (selem.type.equals (type))
	    selem.indelebile = true;
	}
      }
    }
    catch (Exception ex) { }
  }
  /**
   * Creates springs from the text down copies for the spring tool: per spring "type number [pos
   * x,y] size dx,dy", split on commas and spaces, pos omitted for points. Values are tenths of a
   * file unit, so with coeff2 = 30 "size 20,-10" is an offset of 60, -30 pixels. Needs initfig
   * first for liste and listeRessort; a parse error silently stops the rest.
   */
  public void changeRessorts (String chaine) {
    try {
      StringTokenizer st = new StringTokenizer (chaine, ", ");
      // A single token cannot describe a spring, so such strings are ignored.
      if (st.countTokens() > 1) {
	while (st.hasMoreTokens()) {
	  String type;
	  int num;
	  int debut1 = 0,debut2 = 0,fin1 = 0,fin2 = 0;
	  type = st.nextToken();
	  String posouv = "pos";
	  num = Integer.parseInt (st.nextToken());
	  if (num <= liste.size()) {
	    G_Element selem = (G_Element) liste.elementAt (num-1);
	    if (selem.type.equals (type)) {
	      // Only non-point springs carry a pos keyword and an anchor position.
	      if (!type.equals ("point")) {
		posouv = st.nextToken();
		debut1 = Integer.parseInt (st.nextToken());
		debut2 = Integer.parseInt (st.nextToken());
	      }
	      String sizpos = st.nextToken();
	      fin1 = Integer.parseInt (st.nextToken());
	      fin2 = Integer.parseInt (st.nextToken());
	      // Other keywords consume their tokens but create nothing.
	      if (posouv.equals ("pos")&&sizpos.equals ("size")) {
		G_Point p;
		// A non-point element gets a new anchor at pos constrained onto it; a point is its own
		// anchor.
		if (!(selem instanceof G_Point)) {
		  p =  new G_Point (debut1*coeff2/10, debut2*coeff2/10);
		  p.fixeContrainte (selem,0); 
		}
		else
		  p=(G_Point) selem;
		double fin1p = fin1*coeff2/10, fin2p = fin2*coeff2/10;
		G_Ressort ressort = new G_Ressort (selem, p, 
						   new G_Point 
						   (p.x+fin1p, p.y+fin2p),
						   null, this);
		ressort.calculOrientation();
		ressort.miseAJour();
		listeRessort.addElement (ressort);
		// Springs on a constrained point, a line with direction, axes, a circle not of the
		// with-point kind or a numeric text animate endlessly.
		if (ressort.elem instanceof G_Point &&
		    ((G_Point) ressort.elem).contrainte|| 
		    ressort.elem instanceof G_DroiteAvecDirection || 
                    ressort.elem instanceof G_Axes ||
                    (ressort.elem instanceof G_Cercle && 
		     !(ressort.elem instanceof G_CercleAvecPoint))|| 
		    (ressort.elem instanceof G_Texte && 
		     ((G_Texte) ressort.elem).nombre==1))  {
		  ressort.ajoutAniminf();
		}
		animencours = true;
	      }
	    }
	  }
	}
      }
    }
    catch (Exception ex) { }
  }
  /**
   * Restarts the frame count and refreshes every spring; down calls it when tool 7 is selected.
   */
  public void placerRessorts() {
    if (listeRessort.size()>0) {
      etapanim=0;
      for (int i=0; i<listeRessort.size();i++) {
	G_Ressort ressort = (G_Ressort) listeRessort.elementAt (i);
	ressort.miseAJour();
      }
    }
  }
  /**
   * Prepares drawing; runs after construction and before initfig, which relies on tracker, root
   * and OS set here. It shows the expiry notice once, reading messages loaded by changeLangue,
   * then loads the optional background picture and the tool icons and finally calls resize.
   */
  public void initgraf (int x,int y, int e, Color c,Color b, String i) {
    dim.width=x;
    dim.height=y;
    border=e;
    bordcol=c;
    bgcol=b;
    backimagefile=i;
    try {
      OS = System.getProperty ("os.name");
    }
    catch (SecurityException ex) {
      System.out.println 
	("Could not read system properties : "+ex+"SECURITY EXCEPTION !");
    }
    root=getParent();
    // The walk up the parents stops at the first Frame; with none, root stays null and resize
    // keeps doing nothing.
    while (!(root instanceof Frame) && (root != null)) {
      root=root.getParent();
    }
    if (root != null) 
      changeCurseur (Frame.CROSSHAIR_CURSOR);
    if (!excludemsg && (new Date().after (expiredate))) {
      avertis (messages.getString ("upgrade")+
	      "\nhttp://www.geometry-viewer.example/upgrade", 3,
	      messages.getString ("expired"));
      excludemsg = true;
    }
    tracker = new MediaTracker (this);
    
    // Allows message to open one new error dialog.
    msgerr=false;
    dertempscom=(new Date()).getTime();
    bgImage=createImage (dim.width, dim.height);
    bgGraphics = bgImage.getGraphics();
    if (backimagefile!=null) 
      changeImageFond (backimagefile);
    try {
      // Reads up to 10000 bytes of tools.gif from the class's package and decodes them as one
      // strip image.
      InputStream tools = getClass().getResourceAsStream ("tools.gif");
      BufferedInputStream in = new BufferedInputStream (tools);
      byte buff[] = new byte[10000];
      int compdansbuff = in.read(buff, 0, 10000);  
      toolsImage= Toolkit.getDefaultToolkit().createImage (buff, 0, compdansbuff);
      // Tile ind is the 15-by-16 region starting at x = ind*15, e.g. tile 7 at x 105, tracked with
      // id ind+1 so id 0 stays the background's.
      for (int ind=0; ind<nboutils; ind++) {
	tmpImage=createImage (new FilteredImageSource 
			      (toolsImage.getSource(), 
			       new CropImageFilter
			       (ind*largoutils, 0, largoutils, hautoutils)));
	tracker.addImage (tmpImage, ind+1);
	outils[ind]=tmpImage;
      }
      tracker.waitForAll();
    }
    catch (Exception ex) {
      // Without the icon strip controller becomes false, so double clicks no longer show the
      // toolbar.
      if (toolsImage==null) {
	System.out.println ("Missing tools.gif file image... ");
	controller=false;
      }
    }
    // root is known now, so resize builds the buffers for real.
    resize (dim);
  }


  /**
   * Loads figure f and prepares playback: x and y set the origin, t allows the toolbar, s starts
   * automatic playback, o selects opaque drawing and d the initial dervis, -1 meaning all visible
   * elements. A null or empty f only resets the lists and starts no thread.
   */
  public void initfig (String f,String l,int x,int y,boolean t,
		       boolean r, boolean s, boolean o, int d){
    filestr = f;
    langue = l;
    changeLangue (l);
    liste= new Vector();
    listdep= new Vector();
    listelem= new Vector();
    listconst= new Vector();
    listmdC= new Vector();
    listeRessort = new Vector();
    elemcour = null;
    prepa = true;
    controller = t;
    opaque=o;
    origx=x;
    origy=y;
    url1=null;
    // filecourt is the name after the last platform separator, later compared with zip entry
    // names.
    String separator = System.getProperty ("file.separator");
    if (f!=null) {
      if (f.indexOf (separator) != -1)
	filecourt = f.substring (f.lastIndexOf (separator)+1);
      else
	filecourt = f;
    }
    else
      filecourt=null;
    if (!(f==null || f.equals (""))) {
      try {
	// Waits for the background picture queued by initgraf before parsing.
	tracker.waitForID (0);
      }
      catch (InterruptedException ex) {
	message ("Bad URL for Cabri figure : "+filestr+"\n"+
		 "File not found", 2, "Bad URL");
      }
      try {
	// A file URL is tried first; if it cannot be built url1 stays null and the path is opened
	// directly.
	url1 = new URL ("file", "", filestr);
      }
      catch (MalformedURLException ex) {
	message ("Malformed URL for Cabri figure : "+filestr+"\n"+
		 url1, 2, "Malformed URL");
	url1=null;
      }
      lireFichierCabri();
      listcol= new Vector();
      listvis= new Vector();
      nbvis = 0;
      dervis = liste.size()-1;
      // Walking backwards and inserting at 0 keeps listvis and listcol in file order,
      // index-aligned with each other.
      for (int j=dervis; j>=0; j--) {
	G_Element elem=(G_Element) liste.elementAt (j);
	if (elem.visible) {
	  nbvis++;
	  listvis.insertElementAt (elem, 0);
	  listcol.insertElementAt (elem.couleurElem, 0);
	}
      }
      listcol.trimToSize();
      listvis.trimToSize();
      // Any value other than -1 is taken as the starting dervis.
      if (d!=-1)
	dervis=d;
      else
	dervis=nbvis;
      if (s)
	hit=1;
      prepa=false;
      // Sized again now that the figure exists; the host window is given the same size.
      resize (dim);
      if (cabreader != null) {
	cabreader.resize (dim.width, dim.height);
	CabriReader.f.setSize (dim.width, dim.height);
	CabriReader.f.validate ();
      }
      start();
    }  
  }
  /**
   * enter calls this on every entry, so the null test keeps a single thread.
   */
  public void start() {
    if (cabriThread == null) {
      cabriThread = new Thread (this);
      cabriThread.start();
    }
  }
  /**
   * Background loop at minimum priority that runs until stop clears cabriThread.
   */
  public void run() {
    Thread	thisThread = Thread.currentThread();
    thisThread.setPriority (Thread.MIN_PRIORITY); 
    while (cabriThread == thisThread) {
      // Blinking: 100 ms white, then 100 ms in the original colours; only the chosen element
      // blinks, or every draggable point among the drawn ones when none is chosen.
      if (blink) {
	for (int i = 0; i < dervis; i++) {
	  G_Element elem = (G_Element) listvis.elementAt (i);
	  if ((elemchoisi == null && (elem.deplacable 
				      && elem instanceof G_Point)) 
	      || (elemchoisi != null && elem.equals (elemchoisi)))
	    elem.fixeCouleurElem(Color.white);
	}
	try {
	  Thread.sleep (100);
	}
	catch (InterruptedException ex) { }
	repaint ();
	for (int i = 0; i<listcol.size(); i++) {
	  Color col = (Color) listcol.elementAt (i);
	  G_Element elem = (G_Element) listvis.elementAt (i);
	  elem.fixeCouleurElem (col);
	}
	try {
	  Thread.sleep (100);
	}
	catch (InterruptedException ex) { }
	repaint ();	
      }
      else {
	// Help appears once the pointer has rested over a toolbar button for more than tempsaide
	// milliseconds with no button held.
	long tps = (new Date ()).getTime();
	if (tps-dertempscom>tempsaide && 
	    dercom != 0 && dansoutils && !dehors && sourishaut) {
	  dertempscom=tps;
	  affaide=true;
	}
	// Playback adds one to dervis per tick and wraps to 0 after nbvis, so starting at the end
	// replays from an empty figure.
	if (hit == 1) {
	  dervis = (dervis+1)%(nbvis+1);
	  // Knob position from dervis is 25 + dervis*(finjog-25)/nbvis; with nbvis 10 and finjog 308,
	  // dervis 4 puts it at 25 + 113 = 138. Math.max keeps an empty figure from dividing by zero.
	  posjog=dervis*(finjog-largoutils*2+5)/Math.max(nbvis,1)+largoutils*2-5;
	}
	else if (!sourishaut && hit == 3 && (tps-dertempscom>tempsaide)) {
	  dertempscom=tps;
	  dervis = dervis-1;
	  if (dervis < 0)
	    dervis = 0;
	  posjog = dervis*(finjog-largoutils*2+5)/Math.max(nbvis,1)+largoutils*2-5;
	}
	else if (!sourishaut && hit == 4 && (tps-dertempscom>tempsaide)) {
	  dertempscom=tps;
	  dervis = dervis+1;
	  if (dervis > nbvis)
	    dervis = nbvis;
	  posjog = dervis*(finjog-largoutils*2+5)/Math.max(nbvis,1)+largoutils*2-5;
	}
	repaint();
	try {
	  // Playback waits tempsaide between steps and stops at the last element by resetting hit;
	  // otherwise the loop repaints about every 13 ms.
	  if (hit == 1) {
	    if (dervis != nbvis)
	      Thread.sleep (tempsaide);
	    else
	      hit = 0;
	  }
	  else 
	    Thread.sleep (13);
	}
	catch (InterruptedException ex) { }
      }
    }
  }
  /**
   * Only copies the back buffer; all drawing happens in update.
   */
  public void paint (Graphics g) {
    if (offGraphics!=null)
      g.drawImage (offImage, 0, 0, this);
  }
  /**
   * Builds the frame in offImage: background with trails, fills, outlines, springs, the type
   * label, then the toolbar, and finally paints it. Does nothing until resize has created the
   * buffers.
   */
  public void update (Graphics g) {
    Color col_bloque = new Color(221, 0, 221);
    if (offGraphics!=null) {
      offGraphics.drawImage (bgImage, 0, 0, null);
      offGraphics.clipRect (border, border, 
			    dim.width-2*border, dim.height-2*border);
      // Springs advance only while no tool is active, and stop after nbetapanim frames unless one
      // of them animates endlessly.
      if (animencours && hit == 0) {
	if (etapanim > nbetapanim && nbAniminf == 0) 
	  animencours = false;
	else
	  etapanim++;
	R=g.getClipBounds();
	for (int ia=0; ia<listeRessort.size(); ia++) {
	  G_Ressort ressort = (G_Ressort) listeRessort.elementAt (ia);
	  ressort.incrAnim(1);
	}
      }
      // Without opaque, all fills come first so no fill covers an outline.
      if (!opaque) 
	for (int i = 0; i < dervis; i++) {
	  G_Element elem = (G_Element) listvis.elementAt (i);
	  if (elem.visible && elem.utilisable && elem.rempli)
	    elem.rempliElement(offGraphics);
	}
      for (int i = 0; i < dervis; i++) {
	G_Element elem = (G_Element) listvis.elementAt (i);
	if (opaque && elem.rempli)
	  elem.rempliElement (offGraphics);
	// With the trace tool, indelible elements are shown in col_bloque instead; otherwise, while no
	// tool is active, each indelible element is also drawn onto bgGraphics, where it stays as a
	// trail because the background is not rebuilt between frames.
	if (elem.visible && elem.utilisable) 
	  if (elem.indelebile && hit==6) {
	    Color colinit = elem.couleurElem;
	    elem.couleurElem = col_bloque;
	    elem.traceElement (offGraphics, true);
	    elem.couleurElem = colinit;
	  }
	else {
	  elem.traceElement (offGraphics, true);
	  if (elem.indelebile && (hit==6 || hit==0))
	    elem.traceElement (bgGraphics, false);
	}
      }
      // Springs are shown only with the spring tool; the one being stretched is last, and its end
      // follows the mouse.
      if (hit==7 && listeRessort.size()>0) {
	int nbs = listeRessort.size();
	if (ressort) {
	  nbs--;
	  G_Ressort ressort = (G_Ressort) listeRessort.lastElement();
	  ressort.fin.x = derx-origx;
	  ressort.fin.y = dery-origy;
	  ressort.dx=ressort.fin.x-ressort.deb.x;
	  ressort.dy=ressort.fin.y-ressort.deb.y;
	  ressort.traceRessort (offGraphics);
	}
	for (int i = 0; i < nbs; i++) {
	  G_Ressort ressort = (G_Ressort) listeRessort.elementAt (i);
	  ressort.traceRessort (offGraphics);
	}
      }
      // The label is hidden while a popup choice is held; with several candidates, unless exactly
      // one is a point, derelem is passed so all of them can be named.
      if (afficherType && ((elemchoisi == null)||sourishaut)) {
	if (elemcour != null) {
	  if (elemcour.indelebile && hit==6) {
	    Color colinit = elemcour.couleurElem;
	    elemcour.couleurElem = col_bloque;
	    elemcour.affichType (x, y, offGraphics, dim, langue);
	    elemcour.couleurElem = colinit;
	  }
	  else
	    if (nbpoints != 1 && derelem>0) 
	      elemcour.affichType (x, y, offGraphics, dim, langue, derelem);
	    else
	      elemcour.affichType (x, y, offGraphics, dim, langue);
	}
      }
      constructionOutils();
      paint (g);
    }
  }

  /**
   * Stops the thread and clears the field so start can make a new one; exit calls it whenever the
   * pointer leaves.
   */
  public void stop() {
    if (cabriThread != null) {
      cabriThread.stop();
      cabriThread = null;
    }
  }
  /**
   * Releases both drawing contexts and drops the lists; prepa makes the mouse handlers idle
   * afterwards.
   */
  public void destroy(){
    if (offGraphics!=null)
      offGraphics.dispose();
    if (bgGraphics!=null)
      bgGraphics.dispose();
    liste=null;
    listvis=null;
    listdep=null;
    listcol=null;
    listdrag=null;
    listeRessort=null;
    if (lesMacros != null)
      lesMacros = null;
    cour = null;
    prepa = true;
  }
  
  /**
   * Returns the springs to their starting state and refreshes them; called on a double click
   * before the background is rebuilt.
   */
  public void departAnim() {
    G_Ressort ressort=null;
    if (etapanim>0) {
      if (listeRessort.size()>0) {
	G_Element elemr = ((G_Ressort) listeRessort.elementAt (0)).elem;
	// Several springs, or one on a line with direction, are rewound by replaying incrAnim(-1)
	// etapanim times, last spring first; with etapanim 3 and two springs, springs 1 and 0 each
	// step back three times.
	if (listeRessort.size()>1 || elemr instanceof G_DroiteAvecDirection) {
	  while (etapanim>0) {
	    for (int ia = listeRessort.size()-1; ia>=0; ia--) {
	      ressort = (G_Ressort) listeRessort.elementAt (ia);
	      ressort.incrAnim(-1);
	    }
	    etapanim--;
	  }
	}
	else {
	  // A single other spring is reset by debutAnim at once.
	  ressort = (G_Ressort) listeRessort.firstElement();
	  ressort.debutAnim();
	  etapanim = 0;
	}
      }
    }
    // Every spring is refreshed, including when nothing had played yet.
    for (int i=0; i<listeRessort.size();i++) {
      ressort = (G_Ressort) listeRessort.elementAt (i);
      ressort.miseAJour();
    }
  }

  // sifts the value at position root (1-based) down the heap
  private void miseEnTas (Vector listdrag, int depth, int root) {  
    // Max-heap sift-down: depth is the last 0-based index, and the children of 1-based root r sit
    // at 0-based 2r-1 and 2r, both present when depth exceeds 2r-1 and only the left one when they
    // are equal. The larger child swaps with the root if it is bigger, and the sift continues from
    // there. Values are taken as non-negative, since a root without children is compared against
    // 0.
    int maxindfils = 0;
    Integer maxvalfils = new Integer(0);
    Integer rac = (Integer) listdrag.elementAt (root-1);
    if (depth>2*root-1) {
      Integer filsg = (Integer) listdrag.elementAt (2*root-1);
      Integer filsd = (Integer) listdrag.elementAt (2*root);
      if (filsg.intValue() > filsd.intValue()) {
	maxindfils=2*root-1;
	maxvalfils = filsg;
      }
      else {
	maxindfils=2*root;
	maxvalfils = filsd;
      }
    }
    else if (depth==2*root-1) {
      Integer filsg = (Integer) listdrag.elementAt (2*root-1);
      maxindfils=2*root-1;
      maxvalfils = filsg;
    }
    if (maxvalfils.intValue() > rac.intValue()) {
      Integer inverse;
      if (maxindfils==2*root-1)
	inverse = (Integer) listdrag.elementAt (2*root-1);
      else inverse = (Integer) listdrag.elementAt (2*root);
      listdrag.setElementAt (inverse, root-1);
      listdrag.setElementAt (rac, maxindfils);
      miseEnTas (listdrag, depth, maxindfils+1);
    }
  }
  /**
   * Depth-first collection of every element reachable from ind through listdep, each added once;
   * the contains test also stops at cycles.
   */
  public void addDrag (Integer ind, Vector listdrag) {
    Vector sousliste = (Vector) listdep.elementAt (ind.intValue());
    for (int ss = 0; ss<sousliste.size();ss++) {
      Integer sselem = (Integer) sousliste.elementAt (ss);
      if (!listdrag.contains (sselem)) { 
	listdrag.addElement (sselem);
	addDrag (sselem, listdrag);
      }
    }
  }
  /**
   * Ascending heap sort in place: builds the max-heap from the last parent down to 1, then swaps
   * the maximum to the end and sifts the shorter heap. [3,1,2] is already a heap, then swaps give
   * [2,1,3] and [1,2,3]. Empty and one-element vectors are left unchanged.
   */
  public void triSurTas (Vector listdrag) {
    int depth = listdrag.size()-1;
    int racine, i;    
    for (racine=(depth+1)/2; racine>0; racine--) miseEnTas(listdrag, depth, racine);
    for (i=depth; i>0; i--) {
      Integer val0 = (Integer) listdrag.elementAt(0);
      Integer vali = (Integer) listdrag.elementAt(i);
      listdrag.setElementAt (val0, i);
      listdrag.setElementAt (vali, 0);
      miseEnTas (listdrag, i-1, 1);
    }
  }
  /**
   * Refreshes each listed element in the given order, except the dragged element itself when it is
   * a constrained point, which poseContrainte has already placed.
   */
  public void deplaceLies (G_Element elem, Vector dep) {
    for (int i = 0; i < dep.size (); i++) {
      Integer iar = (Integer) dep.elementAt (i);
      G_Element indep = (G_Element) liste.elementAt (iar.intValue());
      if (!(indep instanceof G_Point) ||
	  !((G_Point) indep).contrainte || 
	  indep != elem)
	indep.miseAJour();
    }
  }
  /**
   * Moves elem for a drag from the anchor (x1,y1) to the mouse (ex,ey), both turned into figure
   * coordinates by subtracting the origin. A constrained point is placed on its element from the
   * mouse position alone; anything else draggable is translated, and nothing moves while the
   * pointer is outside.
   */
  public void actionDrag(G_Element elem, int x1, int y1, int ex, int ey, 
	Vector listdrag) {
    if (elem instanceof G_Point && elem.deplacable) {
      G_Point p = (G_Point) elem;
      if (p.contrainte) 
	  p.element.poseContrainte ((double) ex-origx, (double) ey-origy, p);
      else
	if (elem.deplacable && !dehors)
	  elem.translation (x1-origx, y1-origy, (double) ex-origx, (double) ey-origy); 
    }
    else
      if (elem.deplacable && !dehors)
	elem.translation (x1-origx, y1-origy, (double) ex-origx, (double) ey-origy); 
    // A text attached to an element drags no dependents.
    if (!(elem instanceof G_Texte) || ((G_Texte) elem).element==null)
      deplaceLies (elem, listdrag);
  }
  /**
   * Mouse release: a release on the toolbar records dercom for help, a release in the figure
   * handles single and double clicks; then colours are restored, momentary tools end, a stretched
   * spring is kept or dropped, the candidates are cleared and the cursor updated.
   */
  public void up (int x, int y, int compt) {
    sourishaut = true;
    if (!prepa) {
      if (affoutils) {
	dertempscom=(new Date()).getTime();
	affaide=false;
      }
      contextmenu = false;
      contextstr = "";
      // Toolbar area: inside the side borders and within hautoutils pixels above the bottom
      // border.
      if (affoutils && x>=border && y<dim.height-border && 
	  x<=dim.width-border && 
	  y>=dim.height-border-hautoutils) { 
	dansoutils = true;
	if (x <= dim.width-border) {
	  // s below 15 is the play button, up to finjog the slider, then one button per 15 pixels from
	  // 3; with finjog 308, s = 330 gives 22/15 + 3 = 4.
	  int s=x-border;
	  if (s<largoutils)
	    dercom=1;
	  else if (s<=finjog)
	    dercom=2;
	  else
	    dercom=(s-finjog)/largoutils+3;
	}
	else
	  dercom=0;
      }
      else {
	// A single click acts after 100 ms so the second release of a double click can cancel it; it
	// toggles the animation only when springs exist and the press did not drag.
	Timer t = new Timer (this, 100, new TimerListener() {
	  public void executedMethod() {
	    if (listeRessort.size() > 0 && !dragaeulieu) {
	      animencours =!animencours;
	    }
	  }
	});
	if (compt == 1)
	  (tclic = t).start(); 
	else if (compt > 1) {
	  // Double click: the pending single-click timer is stopped, then the toolbar is toggled (if
	  // allowed) and the tool reset to 0.
	  if (tclic != null) tclic.stop();
	  if (controller)
	    affoutils =!affoutils;
	  else affoutils=false;
	  hit = 0;
	  if (cabreader!=null)
	    cabreader.modifCheckMenu (hit);
	  if (etapanim > 0) 
	    departAnim();
	  // hit was just set to 0, so this always rebuilds the background and wipes the trails.
	  if (hit != 6)
	    construitFond();
	  // The animation is toggled only when the toolbar has just been hidden.
	  if (listeRessort.size() > 0 && !affoutils) 
	    animencours = !animencours;
	}
      }
      // Undoes any blinking by restoring every visible element's colour.
      for (int i = 0; i<listcol.size(); i++) {
	Color col = (Color) listcol.elementAt (i);
	G_Element elem = (G_Element) listvis.elementAt (i);
	elem.fixeCouleurElem (col);
      }
      // A selection survives only when an element was both chosen and current, as after releasing
      // over a popup entry.
      if ((elemchoisi == null) || (elemcour == null)) {
	blink = false;
	elemchoisi = null;
      }
      // The slider and the step buttons act only while held.
      if (hit >= 2 && hit <= 4) 
	hit=0;
      if (hit==7 && ressort) {
	G_Ressort ressort = (G_Ressort) listeRessort.lastElement();
	this.ressort=false;

	// The new spring is kept only when the release is more than 5 pixels (summing x and y
	// distances) from its start in figure coordinates; start (100,100) and release (102,103) give
	// 2 + 3 = 5, so the spring is removed and etapanim reset.
	if (Math.abs (ressort.deb.x-x+origx)+
	    Math.abs (ressort.deb.y-y+origy) > 5.0) {
	  ressort.fin.x=x-origx;
	  ressort.fin.y=y-origy;
	  ressort.calculOrientation();
	  if ((ressort.elem instanceof G_Point &&
	      ((G_Point) ressort.elem).contrainte) ||
	      ressort.elem instanceof G_DroiteAvecDirection ||
	      ressort.elem instanceof G_Axes ||
	      (ressort.elem instanceof G_Cercle && 
	       !(ressort.elem instanceof G_CercleAvecPoint))||
	      (ressort.elem instanceof G_Texte && 
	       ((G_Texte) ressort.elem).nombre==1))
	    ressort.ajoutAniminf();
	}
	else {
	  listeRessort.removeElementAt (listeRessort.size()-1);
	  etapanim=0;
	}
      }
      listdrag = null;
      // A current element from a multi-candidate choice survives the release; otherwise it is
      // dropped.
      if (derelem < 1) elemcour = null;
      derelem = -1;
      nbpoints = 0;

      if (affoutils && x>=border && y<dim.height-border && 
	  x<=dim.width-border	  &&     y>=dim.height-border-hautoutils)
	changeCurseur (Frame.DEFAULT_CURSOR);
      else if (hit == 5 || (hit == 0 && controlpress))
	changeCurseur (Frame.HAND_CURSOR);
      else
	changeCurseur (Frame.CROSSHAIR_CURSOR);
    }
  }
  /**
   * Mouse press: on the toolbar it selects a tool or moves the slider, with contextmenu it copies
   * a description to the clipboard, and in the figure it acts according to hit.
   */
  public void down (int x,int y,int compt) {
    sourishaut = false;
    dragaeulieu = false;
    downx = x;
    downy = y;

    if (affoutils) {
      dertempscom=(new Date()).getTime();
      affaide=false;
    }
    if (affoutils && x>=border && y < dim.height-border && 
	x<=dim.width-border && 
	y >= dim.height-border-hautoutils) {
      clicfig = false;
      // Pressing the active button again deselects it, below.
      int hit1 = hit;
      hit = 0;
      int x1 = x-border;
      if (x1 < largoutils) 
	hit = 1;
      else if (x1 <= finjog) {
	hit = 2;
	// A grab within 10 pixels left of the knob keeps that offset; elsewhere the knob jumps to 5
	// pixels right of the press. It is then clamped to 25..finjog.
	if (x1 < posjog && x1 > posjog-10) {
	  deltajogx=posjog-x1;
	}
	else
	  deltajogx=5;
	posjog=x1+deltajogx;
	if (posjog>finjog) {
	  posjog=finjog;
	  deltajogx=0;
	}
	else
	  if (posjog < largoutils*2-5) {
	    posjog = largoutils*2-5;
	    deltajogx=0;
	  }
	// Slider to position: nbvis*(posjog-25)/(finjog-25); with nbvis 10, finjog 308 and posjog 166
	// this is 1410/283 = 4.
	dervis=nbvis*(posjog-largoutils*2+5)/
	  (finjog-largoutils*2+5);
      }
      else {
	// Buttons right of the slider map to tools 3 to 8 in 15-pixel steps.
	hit = (x1-finjog)/largoutils+3;
	if (cabreader!=null)
	  cabreader.modifCheckMenu (hit);
      }
      if (hit1 == hit) {
	hit = 0;
	if (cabreader!=null)
	  cabreader.modifCheckMenu (hit);
      }
      else {
	// Every new tool except trace rebuilds the background, wiping trails; tool 8 then falls back
	// to 0 at once, and 3 and 4 step once, run repeating them while held.
	if (hit != 6)
	  construitFond();
	if (hit==8)
	    hit=0;
	else if (hit==3) {
	  dervis = dervis-1;
	  if (dervis < 0)
	    dervis = 0;
	  posjog = dervis*(finjog-largoutils*2+5)/Math.max(nbvis,1)+largoutils*2-5;
	}
	else if (hit==4) {
	  dervis = dervis+1;
	  if (dervis > nbvis)
	    dervis = nbvis;
	  posjog = dervis*(finjog-largoutils*2+5)/Math.max(nbvis,1)+largoutils*2-5;
	}
	else if (hit == 7) 
	  placerRessorts();
      }
    }
    else if (contextmenu && derelem <= 0) {
      // Picks the usable element under the cursor, a point taking precedence over other kinds.
      elemcour = null;
      boolean collage = false;
      for (int i =0; i<dervis; i++){
	G_Element elem = (G_Element) listvis.elementAt (i);
	if (elem.utilisable && elem.presElement (x-origx, y-origy,
						 tolerance/4.0))
	{
	  if (!collage || (!(elemcour instanceof G_Point) && 
			   elem instanceof G_Point)) {
	    collage = true;
	    elemcour = elem;
	  }
	}
      }
      // A table's label is copied whatever tool is active.
      if (elemcour != null && elemcour instanceof G_Table) {
	contextstr = ((G_Table) elemcour).label;
	if (clipbd != null) {
	  StringSelection contenu = new StringSelection (contextstr);
	  clipbd.setContents (contenu, contenu);
	}
      }
      // Other elements are described as "type number ", e.g. "point 3 ", only while the toolbar is
      // shown and the spring tool is not active.
      if (elemcour!= null && hit != 7 && contextstr.equals ("") && 
	  affoutils) { 
	contextstr=elemcour.type+" "+(liste.indexOf (elemcour)+1)+" ";
	if (clipbd != null) {
	  StringSelection contenu = new StringSelection (contextstr);
	  clipbd.setContents (contenu, contenu);
	}
      }
      else if (listeRessort.size() > 0 && hit == 7 && renseigneres) {
	// The first spring whose segment is under the cursor is described in the format changeRessorts
	// reads: positions divided by coeff2 in tenths and truncated, so with coeff2 30 an offset of
	// 60 becomes 20.
	for (int i = 0; i < listeRessort.size();i++) {
	  G_Ressort ressort = (G_Ressort) listeRessort.elementAt (i);
	  G_Segment segress = new G_Segment (ressort.deb, ressort.fin);
	  if (segress.presElement (x-origx, y-origy, tolerance/4.0)) {
	    G_Element elemress = ressort.elem;
	    contextstr=elemress.type+" "+(liste.indexOf (elemress)+1);
	    if (!(elemress instanceof G_Point))
	      contextstr=contextstr+" pos "+
		(int) (ressort.deb.x*10/coeff2)+","+
		(int) (ressort.deb.y*10/coeff2)
		;
	    contextstr=contextstr+
	      " size "+(int) ((ressort.fin.x-ressort.deb.x)*10/coeff2)+
	      ","+(int) ((ressort.fin.y-ressort.deb.y)*10/coeff2)+" ";
	    if (clipbd != null) {
	      StringSelection contenu = new StringSelection (contextstr);
	      clipbd.setContents (contenu, contenu);
	    }
	    return;
	  }
	}
      }
    }
    else {
      // Pan start: the anchor keeps the press offset from the origin, and the host's origin offset
      // too.
      if (hit==5 || (hit==0 && controlpress)) {
	clicfig=true;
	x_dep_orig=x-origx;
	y_dep_orig=y-origy;
	if (cabreader!=null) {
	  x_dep_orig_reader=x-CabriReader.origx;
	  y_dep_orig_reader=y-CabriReader.origy;
	}
	changeCurseur (Frame.HAND_CURSOR);
      }
      else  
	if (hit == 6 && derelem < 1) {
	  // The trace tool toggles indelebile on the element under the cursor.
	  if (elemcour != null)
	    elemcour.indelebile=!elemcour.indelebile;
	}
	else if (hit==7 && derelem<1) {
	  // A press on a spring's segment deletes that spring, keeping nbAniminf in step.
	  boolean ressupp = false;
	  if (listeRessort.size()>0) {
	    for (int ia=0; ia < listeRessort.size(); ia++) {
	      G_Ressort ressort = (G_Ressort) listeRessort.elementAt (ia);
	      G_Segment segress = new G_Segment (ressort.deb, ressort.fin);
	      if (segress.presElement (x-origx,y-origy,tolerance/4.0)) {
		ressupp = true;
		if (ressort.animinf)
		  nbAniminf--;
		listeRessort.removeElementAt (ia);
	      }
	    } 
	  } 
	  // Otherwise a new spring starts on a draggable element other than axes, texts only when
	  // numeric; a spring already on that element is replaced and its drag list reused.
	  if (!ressupp && elemcour != null && 
	      elemcour.deplacable && 
	      !(elemcour instanceof G_Axes) &&
	      (!(elemcour instanceof G_Texte) || 
	       (((G_Texte) elemcour).nombre == 1))) {
	    derx = x;
	    dery = y;
	    ressort = true;
	    Vector ldr = null;

	    int ia=0;
	    while (ia < listeRessort.size()) {
	      G_Ressort ressort = (G_Ressort) listeRessort.elementAt (ia);
	      if (ressort.elem.equals (elemcour)) {
		if (ressort.animinf) nbAniminf--;
		ldr = ressort.drag;
		listeRessort.removeElementAt (ia);
		break;
	      }
	      else ia++;
	    }
	    G_Point deb;
	    // A non-point element gets an anchor at the press constrained onto it; a point's spring
	    // starts from a copy of its coordinates. The end point is filled by update and on release.
	    if (!(elemcour instanceof G_Point)) {
	      deb = new G_Point (x-origx, y-origy);
	      deb.fixeContrainte (elemcour, 0);
	    }
	    else
	      deb= new G_Point (((G_Point) elemcour).x, 
				((G_Point) elemcour).y);
	    listeRessort.addElement (new G_Ressort (elemcour, deb, 
	      new G_Point (), ldr, this));
	  }
	}
	else if (elemcour != null) {
	  // For a text the anchor is the press offset from its position, so the text does not jump
	  // when dragged.
	  changeCurseur(Frame.HAND_CURSOR);
	  if (elemcour instanceof G_Texte) {
	    x_dep_Trans = x-(int) ((G_Texte) elemcour).posx;	    
	    y_dep_Trans = y-(int) ((G_Texte) elemcour).posy;
	  }
	  else {
	    x_dep_Trans = x;
	    y_dep_Trans = y;
	  }
	  inElement = true;
	  elemchoisi = null;
	  blink = false;
	  if (!(elemcour instanceof G_Texte) || 
	      ((G_Texte) elemcour).element == null) {
	    // Several candidates, unless exactly one is a point: each caption is the localized type or
	    // premcree plus at most 5 label characters, "triangle" becoming "trian...", and the press
	    // returns without dragging until an entry is chosen.
	    if (derelem > 0 && nbpoints != 1) {
	      // several candidates under the cursor: prepare the choice list
	      for (int i = 0; i <= derelem; i++) {
		G_Element el = elements[i];
		if (!el.nomspecial)
		  typesElements[i] = messages.getString (el.type);
		else typesElements[i] = el.premcree;
		if (el.etiquette != null) {
		  String msg = el.etiquette.label;
		  if (msg.length() > 5) 
		    msg = msg.substring (0, 5)+ "...";
		  typesElements[i] = typesElements[i]+" "+msg;
		}
	      }
	      inElement = false;
	      return;
	    }
	    else {
	      // Dependents of the pressed element, sorted so they refresh in file order during the
	      // drag.
	      listdrag = new Vector();
	      addDrag (new Integer (Integer.toString (liste.indexOf (elemcour))), listdrag);
	      triSurTas (listdrag);
	    }
	  }
	}
	else {
	  // A single press on empty space makes the draggable points blink to show what can be moved.
	  if (!blink && compt == 1) {
	    for (int i = 0; i < dervis; i++) {
	      G_Element elem = (G_Element) listvis.elementAt (i);
	      if (elem.deplacable && elem instanceof G_Point)
		elem.fixeCouleurElem (Color.white);
	    }
	    blink = true;
	  }
	  inElement = false;
	  afficherType = false;
	}	
    }
  }
  /**
   * Pointer entered: restarts the thread stopped by exit and sets the cursor for what lies under
   * it.
   */
  public void enter (int x, int y) {
    dehors = false;
    derx = x;
    dery = y;
    if (!prepa) {
      if (controller&&affoutils && y>=dim.height-border-hautoutils) 
	changeCurseur (Frame.DEFAULT_CURSOR);
      else 
	if (elemcour != null && elemcour.deplacable)
	  changeCurseur(Frame.HAND_CURSOR);
	else
	  changeCurseur(Frame.CROSSHAIR_CURSOR);
      start();
    }
  }
  /**
   * Pointer left: hides label and help, restores the default cursor and stops the thread.
   */
  public void exit (int x, int y) {
    afficherType = false;
    affaide=false;
    derx = x;
    dery = y;
    repaint ();
    if (!prepa)
      changeCurseur (Frame.DEFAULT_CURSOR); 
    dehors = true;
    stop ();
  }
  /**
   * Drag handling: moves the slider, pans the figure or drags the current element, unless the
   * pointer is outside, no figure is loaded or the press was a context press.
   */
  public void drag (int x,int y){
    if (prepa || dehors || contextmenu)
      return;
    derx = x;
    dery = y;
    if (affoutils) {
      dertempscom=(new Date()).getTime();
      affaide=false;
    }
    // The slider keeps following the mouse up to tolerance pixels above or below the strip.
    if (hit == 2 && 
	y < dim.height-border+tolerance &&
	y >= dim.height-border-hautoutils-tolerance) {
      posjog=x-border;
      if (posjog>finjog) {
	posjog=finjog;
	deltajogx=0;
      }
      else if (posjog < largoutils*2-5) {
	posjog = largoutils*2-5;
	deltajogx=0;
      }
      // Same slider-to-position rule as in down.
      dervis=nbvis*(posjog-largoutils*2+5)/(finjog-largoutils*2+5);
      if (!prepa)
	changeCurseur (Frame.DEFAULT_CURSOR);
    } 
    else {
      // The origin follows the mouse with the grab offset kept; CabriReader's static origin
      // follows too, and its valx and valy are set to origin + steps/2 only while the origin stays
      // within half of steps.
      if ((hit==5 || (hit==0 && controlpress)) && clicfig) {
	origx=x-x_dep_orig;
	origy=y-y_dep_orig;
	if (cabreader!=null) {
	  CabriReader.origx=x-x_dep_orig_reader;
	  CabriReader.origy=y-y_dep_orig_reader;
	  if (Math.abs (origx)<CabriReader.steps/2) {
	    CabriReader.valx=origx+CabriReader.steps/2;
	    CabriReader.hs.setValue (origx+CabriReader.steps/2);
	  }
	  if (Math.abs (origy)<CabriReader.steps/2) {
	    CabriReader.valy=origy+CabriReader.steps/2;
	    CabriReader.vs.setValue (origy+CabriReader.steps/2);
	  }
	}
	// Every visible element is refreshed because the origin changed.
	for (int i=0; i<listvis.size(); i++) {
	  G_Element elem= (G_Element) listvis.elementAt (i);
	  elem.miseAJour();
	}
	return;
      }
      else if (hit != 6 && hit != 7 && elemcour != null && inElement) {
	  // Element drag, not used with the trace or spring tool.
	  actionDrag (elemcour, x_dep_Trans, y_dep_Trans, x, y, listdrag);
	  dragaeulieu=true;
	  // The anchor moves with each step so the next translation is incremental; a constrained
	  // point's anchor becomes its own rounded position.
	  if (elemcour instanceof G_Point &&
	      elemcour.deplacable) {
	    G_Point p = (G_Point) elemcour;
	    if (p.contrainte) {
	      x_dep_Trans= (int) Math.round (p.x);
	      y_dep_Trans= (int) Math.round (p.y);
	    }
	    else
	      if (elemcour.deplacable && !dehors) {
		x_dep_Trans=x;
		y_dep_Trans=y;
	      }
	  }
	  else
	    if (elemcour.deplacable && !dehors) {
	    if (elemcour instanceof G_Texte) {
	      x_dep_Trans=x-(int) ((G_Texte) elemcour).posx;
	      y_dep_Trans=y-(int) ((G_Texte) elemcour).posy;
	    }
	    else {
	      x_dep_Trans=x;
	      y_dep_Trans=y;
	    }
	  }
	  // Springs restart from frame 0 around the new positions.
	  if (listeRessort.size()>0) {
	    etapanim=0;
	    renseigneres = false;
	    for (int i=0; i<listeRessort.size();i++) {
	      G_Ressort ressort = (G_Ressort)listeRessort.elementAt (i); 
	      ressort.miseAJour();
	    }
	  }
	}
      afficherType = false;
    }
  }
  /**
   * Hover handling: tracks the toolbar button under the pointer or hit-tests the drawn elements to
   * find elemcour and the candidates, then sets cursor and label.
   */
  public void move (int x,int y) {
    int i = 0;
    dansoutils = false;
    affaide=false;
    derx = x;
    dery = y;
    if (affoutils) {
      dertempscom=(new Date()).getTime();
      affaide=false;
    }
    // Same button mapping as in up, stored in dercom for the help popup.
    if (affoutils && x>=border && y<dim.height-border && 
	x<=dim.width-border	  &&     
	y>=dim.height-border-hautoutils) {
      afficherType = false;
      dansoutils = true;
      if (x <= dim.width-border) {
	int s=x-border;
	int n;
	if (s<largoutils)
	  n=1;
	else if (s<=finjog)
	  n=2;
	else
	  n=(s-finjog)/largoutils+3;
	if (n!=dercom) {
	  dercom=n;
	}
      }
      else
	dercom=0;
      if (!prepa)
	changeCurseur (Frame.DEFAULT_CURSOR);
    }
    else
      if (hit == 5 || (hit == 0 && controlpress)) {
	changeCurseur (Frame.HAND_CURSOR);
      }
      else {
	if (prepa)
	  return;
	// The scan is skipped while the chosen element is still under the cursor.
	if (elemchoisi == null || 
	    !elemchoisi.presElement (x-origx, y-origy, 
				     tolerance/4.0)) {
	  elemcour = null;
	  derelem = -1;
	  nbpoints = 0;
	  for (i =0; i<dervis; i++) {
	    G_Element elem = (G_Element) listvis.elementAt (i);
	    if (elem.utilisable) {
	      if (elem.presElement (x-origx, y-origy, tolerance/4.0)) {
		int filtre =0;
		// filtre marks candidates: draggable elements or points, or anything while tools 6 or 7
		// are active, but never texts, properties or tables.
		if ((elem.deplacable || elem instanceof G_Point ||
		     hit == 6 || hit == 7) && !(elem instanceof G_Texte)
		    && !(elem instanceof G_Propriete) 
		    && !(elem instanceof G_Table)
		   ) filtre =1;
		// Once a point is current only more points join the list; otherwise a point restarts the
		// list at index 0, and other candidates are appended.
		if (elemcour != null && 
		    (elemcour.deplacable || hit == 6 || hit == 7)) {
		  if (elemcour instanceof G_Point) {
		    if (elem instanceof G_Point && filtre!=0) {
		      elemcour = elem;
		      nbpoints++;
		      derelem++;
		      elements[derelem] = elem;
		    }
		  }
		  else {
		    if (filtre!=0) {
		      if (elem instanceof G_Point) {
			nbpoints++;
			derelem=0;
		      }
		      else 
			derelem++;
		      elements[derelem] = elem;
		      elemcour = elem;
		    }
		  }
		}
		else {
		  // First hit of the scan: it becomes current and, if it is a candidate, the list restarts
		  // with it.
		  elemcour = elem;
		  if (filtre!=0) {
		    derelem = 0;
		    elements[derelem] = elem;
		    if (elem instanceof G_Point)
		      nbpoints++;
		  }
		}
	      }
	      else {
		// A label under the cursor becomes current unless its element is pinned or the spring tool
		// is active.
		if (hit != 7 && !elem.punaise && 
		    elem.etiquette != null && 
		    elem.etiquette.presElement (x-origx, y-origy, 
						tolerance/4.0))
		  elemcour = elem.etiquette;
		else if (!(elem instanceof G_Texte) && 
			 (elem.presElement (x-origx, y-origy, tolerance/4.0))) {
		  if (elemcour == null || (!(elemcour instanceof G_Point) && 
					   elem instanceof G_Point)) {
		    elemcour = elem;
		  }
		}
	      }
	    }
	  }
	}
	else 
	  elemcour = elemchoisi;
	// Over a draggable element the cursor becomes the default arrow; elsewhere the crosshair.
	afficherType = (elemcour != null);
	if (!prepa && (elemcour != null) && elemcour.deplacable) 
	  changeCurseur (Frame.DEFAULT_CURSOR);
	else
	  changeCurseur (Frame.CROSSHAIR_CURSOR);
      }
    // Figure coordinates of the pointer, where update draws the type label.
    this.x = x-origx;
    this.y = y-origy;
  }
  /**
   * Repaints only inside the border, tiling or filling, which erases every trail.
   */
  private void construitFond () {
    if (backimage != null) {
      for (int dimx=border; dimx<dim.width-1-border; dimx+=backimage.getWidth (null))
	for (int dimy=border; dimy<dim.height-1-border; dimy+=backimage.getHeight (null))
	  bgGraphics.drawImage (backimage, dimx, dimy, this);
    }
    else {
      bgGraphics.setColor (bgcol);
      bgGraphics.fillRect (border, border, dim.width-2*border, 
			   dim.height-2*border);
    }
  }
  /**
   * Needs root, so it is only reached after initgraf found a Frame.
   */
  private void changeCurseur (int c) {
    root.setCursor(Cursor.getPredefinedCursor (c));
  }
  // draws a popup box; returns true when the mouse is over it
  private boolean affichPopUp (String nom, int x, int y, 
			       Color col, int len, boolean sourie) {
    // Draws a popup with its text centred and returns true when the mouse, tested only if sourie,
    // is over it.
    int onzone = 0;
    int hautpopup = hautoutils;
    // Width is text plus 4 pixels, at most the inner width; it is drawn as nbcases 15-pixel tiles,
    // so a 40-pixel text gives 44 pixels and 3 tiles.
    int longpop = Math.min (len+4, dim.width-2*border);
    int ycom =y-hautpopup-2;
    int nbcases = longpop/largoutils+1;
    int xcom =0;
    // The box sits above (x, y), centred on x, and is shifted right or left to stay inside the
    // border.
    if (x-longpop/2<border) 
      xcom=border+1;
    else if (x+largoutils*nbcases/2 >= dim.width-border) 
      xcom=dim.width-border-largoutils*nbcases;
    else xcom=x-longpop/2;
    int indiceinit=xcom;
    offGraphics.setColor (Color.black);
    offGraphics.drawLine (xcom-1, ycom, xcom-1, ycom+hautpopup-1);
    if (sourie && (derx>=xcom-1 && derx<xcom+largoutils*nbcases
		   && dery>ycom && dery<ycom+hautpopup-1))
      onzone=5;
    // Tiles 17 to 19 form the left, middle and right of the box; the hovered box uses the set 5
    // further on.
    offGraphics.drawImage (outils[17+onzone], xcom, ycom, this);
    xcom+=largoutils;
    if (nbcases>2) {
      for (int k=2; k<nbcases;k++){
	offGraphics.drawImage (outils[18+onzone], xcom, ycom, this);
	xcom+=largoutils;
      }
      offGraphics.drawImage (outils[19+onzone], xcom, ycom, this);
    }
    else
      offGraphics.drawImage (outils[19+onzone], xcom, ycom, this);
    offGraphics.setColor (col);
    offGraphics.drawString (nom, indiceinit+(nbcases*largoutils-longpop)/2+2, 
			    ycom+11);
    return (onzone==5);
  }
  /**
   * Draws the toolbar at the bottom and, while a button is held over several candidates, the
   * ambiguity popup; every button shows its pressed icon when it is the active tool.
   */
  private void constructionOutils () {
    if (affoutils) {
      offGraphics.setColor (Color.black);
      offGraphics.drawLine (border, dim.height-border-hautoutils, 
			    border, dim.height);
      int ind=16;
      int posy=dim.height-border-hautoutils;
      if (hit!=1)
	offGraphics.drawImage (outils[2], border+1, posy, this);  
      else
	offGraphics.drawImage (outils[3], border+1, posy, this);  

      // The slider is drawn only when finjog leaves room after the play button: left end, middle
      // tiles, right end, then the knob ending at posjog.
      if (ind<finjog) {
	offGraphics.drawImage (outils[4], border+ind, posy, this);
	ind+=largoutils;
	while (ind<finjog-largoutils) {
	  offGraphics.drawImage (outils[5], border+ind, posy, this);
	  ind+=largoutils;
	}
	offGraphics.drawImage (outils[6], border+finjog-largoutils, posy, this);
	if (hit!=2)
	  offGraphics.drawImage (outils[7], border+posjog-largoutils, posy, this);
	else
	  offGraphics.drawImage (outils[8], border+posjog-largoutils, posy, this);
	ind=finjog;
      }
      if (hit!=3)
	offGraphics.drawImage (outils[9], border+ind, posy, this); 
      else
	offGraphics.drawImage (outils[10], border+ind, posy, this);
      ind+=largoutils;
      if (hit!=4)
	offGraphics.drawImage (outils[11], border+ind, posy, this);
      else
	offGraphics.drawImage (outils[12], border+ind, posy, this);
      ind+=largoutils;
      if (hit!=5) 
	offGraphics.drawImage (outils[13], border+ind, posy, this);
      else
	offGraphics.drawImage (outils[14], border+ind, posy, this);
      ind+=largoutils;
      if (hit!=6) 
	offGraphics.drawImage (outils[15], border+ind, posy, this);
      else
	offGraphics.drawImage (outils[16], border+ind, posy, this);
      ind+=largoutils;
      if (hit!=7) 
	offGraphics.drawImage (outils[20], border+ind, posy, this);
      else
	offGraphics.drawImage (outils[21], border+ind, posy, this);
      ind+=largoutils;
      if (hit!=8)
	offGraphics.drawImage (outils[0], border+ind, posy, this);
      else
	offGraphics.drawImage (outils[1], border+ind, posy, this);
      ind+=largoutils;
      String msg;
      // The help popup uses the aide key of the button under the pointer, at the pointer.
      if (affaide) {
	if (dercom>0 && dercom<9) {
	  offGraphics.setColor (Color.black);
	  msg = messages.getString (aide[dercom-1]);
	  int len=fm.stringWidth (msg); 
	  affichPopUp (msg, derx, dery, Color.black, len, false);
	}
      }
      if (contextmenu && !contextstr.equals(""))
	{
	  msg=contextstr;
	  int len=fm.stringWidth (msg); 
	  affichPopUp (msg, derx, dery, Color.black, len, false);
	}
    } 
    // One popup per candidate, stacked downward in 15-pixel steps from the press point, each in
    // its element's colour.
    if (!sourishaut && derelem>0) {
      int len=0;
      for (int i = 0; i<=derelem;i++) {
	if (fm.stringWidth (typesElements[i])>len)
	  len=fm.stringWidth (typesElements[i]);
      }
      elemchoisi = null;
      elemcour = null;
      blink = false;
      boolean affp = false;
      // Each frame the hovered entry becomes chosen and current and blinks, so releasing over it
      // leaves that element selected.
      for (int i = 0; i<=derelem;i++) {
	String elstr=typesElements[i];
	Color elc=elements[i].couleurElem;
	affp = affichPopUp (elstr, downx, downy+i*largoutils, elc, len, true);
	if (affp == true) {
	  elemchoisi = elements[i];
	  elemcour = elements[i];
	  blink = true;
	} 
      }
    }
  }
  /**
   * Opens a dialog only for the first error since initgraf, so a cascade of parse errors shows one
   * dialog.
   */
  public void message (String op,int num, String com) {
    if (msgerr == false) {
      messageOk(op,num,com);
      msgerr=true;
    }
  }
  /**
   * Beeps and always opens the dialog, whatever msgerr says.
   */
  private void messageOk (String op,int num, String com) {
    Toolkit.getDefaultToolkit().beep();
    Dialog f1 = new MsgDialog1 (((Frame) root), op,num);
    affichFenetre (f1, com);
  }
  /**
   * Shows a notice without a beep, whatever msgerr says.
   */
  private void avertis (String op,int num, String com) {
    Dialog f2 = new MsgDialog2 (((Frame) root), op, num);
    affichFenetre (f2,com);
  }
  private void vraiment (String op,int num, String com) {
    Dialog f3 = new MsgDialog3 (((Frame) root), op, num, this);
    affichFenetre (f3, com);
  }
  /**
   * Titles, sizes and centres the dialog on the screen, not on the canvas, and then asks for the
   * focus back for the canvas.
   */
  public void affichFenetre (Dialog f, String com) {
    f.setTitle (com);
    f.pack ();
    Dimension d = f.getSize ();
    f.setLocation ((ecran.width - d.width) / 2, 
		   (ecran.height - d.height) / 2);
    f.setVisible (true);
    f.toFront ();
    requestFocus();
  }

  /**
   * Parses the figure into liste: opens the source, checks the header and sets scale and encoding,
   * reads the optional Used macro section and the Window line, then builds one element per
   * described type, stopping at the first unsupported one. Errors show a dialog and leave filestr
   * null.
   */
  private void lireFichierCabri () {
    try {
      ZipInputStream zin = null;
      if (url1 != null) {
	URLConnection con;
	con = url1.openConnection();
	con.setUseCaches (true); 
	String fname = url1.getFile();
	// A path ending in .zip, in any case, is searched for an entry with the same base name.
	if (fname.toLowerCase().lastIndexOf (".zip") == fname.length()-4) {
	  boolean ok = false;
	  zin = new ZipInputStream (
				    new BufferedInputStream
				    (con.getInputStream()));
	  // look for the entry named like the figure file
	  while (!ok) {
	    ZipEntry entry;
	    // Directory entries are skipped.
	    do {
	      entry = zin.getNextEntry();
	    } while (entry != null && entry.isDirectory());
	    if (entry == null)
	      break;
	    // Names are compared without extension and directories: entry "figs/tri.fig" becomes "tri"
	    // and matches filecourt "tri.fig", which becomes "tri".
	    String entryname = entry.getName();
	    if (entryname.indexOf (".") > -1)
	      entryname = entryname.substring (0, entryname.indexOf ("."));
	    if (filecourt.indexOf (".") > -1)
	      filecourt = filecourt.substring (0, filecourt.indexOf ("."));
	    if (entryname.lastIndexOf ("/") > -1)
	      entryname = entryname.substring (entryname.lastIndexOf ("/")+1, 
					       entryname.length());
	    if (entryname.equals (filecourt)) {
	      ok = true;
	      fichier = new DataInputStream (zin);
	      break;
	    }
	  }
	  // No matching entry: error dialog, archive closed, nothing loaded.
	  if (!ok) {
	    message ("Zipfile : figure not found in "+ url1, 1, 
		     "Zipfile error");
	    url1=null;
	    zin.close();
	    return;
	  }
	}
	else 
	  fichier = new DataInputStream (con.getInputStream());
      }
      else
	fichier = new DataInputStream (new FileInputStream (filestr));

      // After the first line, ch holds the byte that ended it and the next non-NUL byte tells the
      // line ending: CR then LF is dos, LF alone is unix.
      ligne = lireLigne();
      ch1=ch;
      do{ch=fichier.read();}while ((char) ch=='\000');
     
      dos=(((char) ch1=='\r')&&((char) ch=='\n'));
      unix=((char) ch=='\n');
      st = new StringTokenizer (ligne, " ,:\"");
      // The header's first word and the format word are checked before anything else is read.
      if (!st.hasMoreTokens()) {
	messageOk ("Empty Cabri figure file\n"+url1, 2, "Empty figure file");
	filestr=null;
	return;
      }
      mot = st.nextToken ();
      if (!(mot.equals ("Figure")||mot.equals ("FIGURE"))) {
	messageOk ("Invalid figure\n"+
		   url1, 2, "Invalid figure ");
	filestr=null;
	return;
      }
      mot = st.nextToken ();
      if (!(mot.equals ("CabriII"))) {
	messageOk ("Invalid figure : not a Cabri II file "+"\n"+
		   url1, 2, "Invalid figure");
	filestr=null;
	return;       
      }
      // The third word is skipped; the fourth names the platform and sets the scale and the table
      // for upper bytes.
      mot = st.nextToken ();
      mot = st.nextToken ();
      if (mot.equals ("MS-Windows")) {
	cabrimac=false;
	cabridos=false;
	coeff=37.795275590551;
	coeff2=coeff;
      }
      else if (mot.equals ("MacOS") || mot.startsWith ("1")) {
	cabrimac=true;
	cabridos=false;
	ppiexact=true;
	coeff=30;
	coeff2=coeff;
      }
      else {
	coeff=30;
	coeff2=coeff;
	if (mot.equals ("DOS")) {
	  cabrimac=false;
	  cabridos=true;
	}
      }
      // The version is the next word, unless the platform word itself starts with 1 and is the
      // version.
      if (!mot.startsWith ("1")) 
	cabversion = st.nextToken ();
      else
	cabversion=mot;
      // An optional further word overrides the scale when numeric; otherwise the scale just chosen
      // is kept.
      if (st.hasMoreTokens()) {
	mot = st.nextToken ();
	double coeffap=0;
	try {
	  coeffap=new Double(mot).doubleValue();	    
	}
	catch (NumberFormatException ex1) {
	  coeffap=coeff;
	}
	finally {
	  coeff=coeffap;
	  coeff2=coeffap;
	}
      }
      // DOS files take one more read before the next header line.
      if (dos) 
	ligne = lireLigne ();
      ligne = lireLigne();
      st = new StringTokenizer (ligne, " ,:\"");
      mot=st.nextToken ();
      // Used section: two lines on, macros are read one after another until a line starting with
      // Figure, each lectureMacro leaving ligne at the next macro's first line.
      if (mot.equals ("Used")) {
	lesMacros = new Vector();
	ligne = lireLigne();
	ligne = lireLigne();
	st = new StringTokenizer (ligne, " ,:\"");
	mot=st.nextToken ();
	while (!mot.equals ("Figure")) {
	  lectureMacro ();
	  st = new StringTokenizer (ligne, " ,:\"");
	  mot=st.nextToken ();
	}
	ligne = lireLigne ();
	ligne = lireLigne();
	st = new StringTokenizer (ligne, " ,:\"");
	mot=st.nextToken ();
      }
      wcx = 0;
      wcy = 0;
      // Window line: the fourth and sixth words become the origin through convcoord; version 1.1.5
      // files always get a zero origin.
      if (mot.equals ("Window")) {
	mot=st.nextToken ();
	mot=st.nextToken ();
	mot=st.nextToken ();
	wcx=convcoord (mot, 0);
	mot=st.nextToken ();mot=st.nextToken ();
	wcy=convcoord (mot, 0);
	ligne = lireLigne();
	if (cabversion.equals ("1.1.5")) {
	  wcx=0; wcy=0;
	}
      }
      boolean typesnpas=false;
      // One element line per pass; it either starts with a number, a macro application Ma, or a
      // quoted label followed by a line starting with the number.
      while (ligne!=null && !typesnpas) {
	st = new StringTokenizer (ligne, " ,:\"");
	cour=new Item(this);
	if (st.hasMoreTokens()) {
	  if (!ligne.startsWith ("\"")) {
	    mot=st.nextToken ();
	    cour.label="";
	    try {
	      cour.numelem=new Double(mot).doubleValue();
	      cour.nomme=false;
	    }catch (NumberFormatException ex) {
	      // A line with neither number nor Ma is skipped.
	      if (mot.equals ("Ma"))
		ouvreMacro ();
	      else {ligne = lireLigne();st = new StringTokenizer (ligne, " ,:\""); }
	      }
	  }
	  else {
	    // lireEtiq may read further lines for a multi-line label; parsing resumes from its closing
	    // quote.
	    cour.label=lireEtiq();
	    // After the quote two words are skipped, then come posx and posy, two more skipped words,
	    // then larg and haut.
	    ligne = ligne.substring (ligne.lastIndexOf ("\""));
	    st = new StringTokenizer (ligne, " ,:\"");
	    cour.nomme=true;
	    mot=st.nextToken ();mot=st.nextToken ();
	    cour.posx=Integer.parseInt (mot);
	    mot=st.nextToken ();
	    cour.posy=Integer.parseInt (mot);
	    mot=st.nextToken ();mot=st.nextToken ();
	    cour.larg=Integer.parseInt (mot);
	    mot=st.nextToken ();
	    cour.haut=Integer.parseInt (mot);
	    ligne = lireLigne();
	    if (ligne!=null) {
	      st = new StringTokenizer (ligne, " ,:\"");
	      mot=st.nextToken ();
	      cour.numelem=new Double(mot).doubleValue();
	    }
	  }
	  // lectureDesParametres always returns false, so only an unknown type ends parsing.
	  while (st.hasMoreTokens() &&!typesnpas) {
	    mot=st.nextToken ();
	    cour.typelem=mot;
	    typesnpas=lectureDesParametres();
	    if (!typesnpas) {
	      // An unknown type shows one dialog and stops reading the rest of the file.
	      int n = typesfaits.indexOf (cour.typelem);
	      if (n==-1) {
		typesnpas=true;
		message (messages.getString ("unsupported")+"  :\n"+
			 cour.typelem, 2, messages.getString ("notyet"));
		break;
	      }
	      G_Element elem=cour.construction (n);
	      if (elem != null) {
		cour.creerElement (elem);
	      }
	    }
	  }
	}
	ligne = lireLigne ();
      }
      fichier.close();
      if (zin != null)
	zin.close();
      // The lookup lists are needed only while macros are applied, so they are dropped here.
      liste.trimToSize();
      listdep.trimToSize();
      listelem=null;
      listconst=null;
      listmdC=null;
      if (lesMacros != null) lesMacros.trimToSize();
      // Labels are rescaled by coeff2/coeffexact when ppifaux is set.
      if (ppifaux) {
	double coef2 = coeff2/coeffexact;
	int nb = liste.size ();
	for (int i = 0; i < nb; i ++) {
	  G_Element elem = (G_Element) liste.elementAt (i);
	  if (elem.etiquette != null) {
	    elem.etiquette.posx = elem.etiquette.posx*coef2;
	    elem.etiquette.posy = elem.etiquette.posy*coef2;
	  }
	}
      }
    }
    catch (SecurityException ex) {
      // Reading a figure outside the archive's reach raises a security exception.
      message ("SecurityException\n"+
      "Archive and figure file not in the same hierarchy", 
	       2, "SecurityException");
      url1=null;
    }
    catch (FileNotFoundException ex) {
      messageOk ("Missing Cabri figure file\n"+url1, 2, "Missing figure file");
      url1=null;
      filestr=null;
    }
    catch (Exception ex) {
      // The dialog names the element number, type and current word and line being parsed.
      message (cour.numelem+" "+cour.typelem+" "+ex+"\n"+mot+" "+ligne,
	       2, "Illegal data");
      url1=null;
      filestr=null;
    }
    finally {
      try {
	if (fichier != null) fichier.close();
      } catch (IOException ex) { }
    }
  }
  /**
   * Reads one line, skipping NUL bytes; in DOS mode a LF left over from the previous CR is skipped
   * first. Bytes from 128 up go through the platform's table, e.g. byte 233 takes entry 105.
   * Returns null once end of stream is reached; on a read error it shows a dialog and returns what
   * was read.
   */
  public String lireLigne () {
    char buffonct[] = new char [taillebuflec];
    int nblus=0;
    try {
      do {
	ch=fichier.read();
      } while ((char) ch=='\000');
      if (((char) ch=='\n' && dos)||((char) ch=='\000')) {
	do {
	ch=fichier.read();	
	} while ((char) ch=='\000');
      }
      // Stops at CR, LF, end of stream or taillebuflec characters.
      while (nblus<taillebuflec && 
	  (ch > -1)
	     && !((char) ch=='\r' || (char) ch=='\n')) {
	if (ch>=0 && ch<256) {
	  if (ch>=128) {
	    if (cabrimac) 
	      buffonct[nblus++]=tabMacUni[ch-128];
	    else
	      if (cabridos) 
		buffonct[nblus++]=tabDosUni[ch-128];
	      else
		buffonct[nblus++]=tabWinUni[ch-128];
	  }
	  else
	    buffonct[nblus++]=(char) ch;
	}
	do {
	  ch=fichier.read();
	} while ((char) ch=='\000');
      }
      if (ch==-1)
	return null;
    }
    catch (Exception ex) {
      message ("Illegal data in Cabri file \n ("+ex+")", 2, "Illegal data");
    }
    return (new String (buffonct,0,nblus));
  }
  /**
   * Returns the quoted label starting ligne, across several lines when needed, with doubled quotes
   * turned into single ones; ligne is left on the line holding the closing quote.
   */
  private String lireEtiq () {
    boolean fini = false;
    String lab="" ;
    try {
      while (!fini) { 
	// The label ends at the last quote-comma whose quote is not the second half of a doubled
	// quote; in "say ""hi""", the comma after the third final quote ends it.
	int ind = ligne.lastIndexOf ("\",");
	if (ind!=-1 && (ind<=1 || 
			!ligne.substring (ind-1, ind).equals ("\"") ||
			ligne.substring (ind-2, ind-1).equals ("\""))) {
	  lab=lab+ligne.substring (0, ind);
	  fini=true;
	}
	else {
	  // Without the end on this line, the line is kept with a newline and the next one read.
	  lab=lab+ligne+"\n";
	  ligne = lireLigne ();
	}
      }
      String nette="";
      // The opening quote is dropped, then each "" pair becomes one quote: say ""hi"" gives say
      // "hi".
      lab=lab.substring (1);
      int nbgul = lab.indexOf ("\"\"");
      while (nbgul!=-1) {
	nette=nette.concat (lab.substring (0, nbgul+1));
	if (lab.length()>nbgul+1)
	  lab=lab.substring (nbgul+2);
	else
	  lab="";
	nbgul=lab.indexOf ("\"\"");
      }
      lab=nette+lab;
    }
    catch (Exception ex) {
      message ("Label not supported form\n ("+ex+")", 2, "Illegal element");
    }
    return lab;
  }
  /**
   * Parses a number; a trailing _ repeats its last digit until 16 characters are filled, a leading
   * minus not counted, so "0.3_" becomes "0.3333333333333333".
   */
  public double convcoord (String op) {
    if (op.endsWith ("_")) {
	  StringBuffer val = new StringBuffer (op.substring (0, op.length()-1));
	  int libre = val.length();
	  if (op.startsWith ("-")) 
	    libre--;
	  for (int i=1; i<=16-libre; i++) {
	    val.append (val.charAt (val.length()-1));
	  }
	  op = val.toString ();
	}
    return new Double(op).doubleValue ();
  }
  /**
   * Scales a file coordinate to pixels with coeff2 and subtracts dep.
   */
  public double convcoord (String op, double dep) {
    return (convcoord (op)*coeff2-dep);
  }
  /**
   * Starts a macro application from a Ma line: collects the given objects after Const, finds the
   * macro by name among built-in then file macros, picks the method with rechMethode and sets the
   * counters that lectureDesParametres and relieConstituants use.
   */
  private void ouvreMacro () { 
    try {
      // A previous application's state is dropped before starting a new one.
      if (macro !=null) {
	objetsInitiaux=null;
	indObjetsInitiaux=null;
	macro=null;
        cour.estFinal = false;
      }
      objetsInitiaux = new Vector();
      indObjetsInitiaux = new Vector();
      mot=st.nextToken (",:");
      int deb = ligne.indexOf (", Const");
      // The macro name runs from the fifth character up to ", Const".
      String nomdel = ligne.substring (4,deb);
      mot=st.nextToken (" ,:");
      while (!mot.equals ("Const"))
	mot=st.nextToken (" ,:"); 
      // After Const come triples: object number (1-based), a skipped word and a count.
      while (st.hasMoreTokens()) {
	mot = st.nextToken (" ,:");
	int numObj = Integer.parseInt (mot);
	mot = st.nextToken (" ,:");
	mot = st.nextToken (" ,:");
	int nbots = Integer.parseInt (mot);
	int indObj = numObj-1;
	// Counts above 127 are reduced by 255 and/or 127 and packed into the high 16 bits: 130 becomes
	// 3, stored as (3<<16)+index, and readers later set mdC to 3 - 1 = 2.
	if (nbots>127) {
	  if (nbots>255) nbots-=255;
	  if (nbots>127) nbots-=127;
	  indObj=(nbots<<16)+indObj;
	}
	indObjetsInitiaux.addElement (new Integer (indObj));
	objetsInitiaux.addElement (liste.elementAt (numObj-1));
      }
      nombreObjetsAvantMacro= liste.size()-1;
      boolean trouve = false;
      // Built-in macros are checked first.
      for (int ind = 0; ind<lesMacrosIntegrees.size(); ind++)
	if (((G_Macro) lesMacrosIntegrees.elementAt (ind)).nom.equals (nomdel)) {
	  trouve=true;
	  macro=(G_Macro) lesMacrosIntegrees.elementAt (ind);
	}
      if (!trouve) {
	for (int ind = 0; ind<lesMacros.size()&&!trouve; ind++)
	  if (((G_Macro) lesMacros.elementAt (ind)).nom.equals (nomdel)) {
	    trouve = true;
	    macro = (G_Macro) lesMacros.elementAt (ind);
	  }
	if (!trouve) 
	  message ("Unknown Macro "+nomdel, 1, "Illegal macro");
      }
      // entries +0 and +1 of the method give the initial and created object counts.
      indMethMacro = macro.rechMethode (this);
      derElemFinal=0;
      nbObjetsInitiaux=Integer.parseInt 
	((String) macro.methodesMacro.elementAt (indMethMacro));
      nbObjetsCrees=Integer.parseInt 
	((String) macro.methodesMacro.elementAt (indMethMacro+1));
      indElemCrees=new int[nbObjetsCrees];
      indcree=0;
      int nbMaxCts =0;
      Vector nbcnmacro = (Vector) macro.methodesMacro.elementAt (indMethMacro+4);
      for (int i=0; i<nbcnmacro.size();i++)
	nbMaxCts += ((Integer) nbcnmacro.elementAt (i)).intValue();
      // Initial slots are the initial objects plus the counts summed from entry +4; Compass's
      // second method gives 2 + 2 = 4.
      nbCsObjetsInitiaux=nbObjetsInitiaux+nbMaxCts;

      // The component vector starts with one type name per initial object, skipped by starting the
      // cursor here.
      indComposantsMacro=nbObjetsInitiaux;

      rangObjetPrincipal=((Integer) macro.methodesMacro.elementAt (indMethMacro+3)).intValue();
    } 
    catch (Exception ex) {
      message ("Macro "+cour.numelem+" not supported form\n ("+ex+")", 2,
	       "Illegal macro");
    }
  }
  /**
   * Finds op in the packed code string; the offset of its first occurrence picks the colour, and
   * offsets without a case, or an unknown code (-1), give black.
   */
  private Color couleur (String op) {
    String coulc =
      "WYORPVBBllBlGdGBrdBrGrlGrdGrwhltpkkipagpatskbplmredkoyegrygrspgcydobblblvmadepmrnsabgorolvolddkgmegligmsgtealsgrobnvyindmeoprpmvrcrsgC0g80g40bk";
    int ind = -1;
    Color col = Color.black;
    try{
      ind = coulc.indexOf (op);
      switch (ind){
      case 0 : col = (Color.white); break;
      case 1 : col = (Color.yellow); break;
      case 2 : col=couls[2]; break;
      case 3 : col=couls[3]; break;
      case 4 : col=couls[4]; break;
      case 5 : col=couls[5]; break;
      case 6 : col=(Color.black); break;
      case 7 : col=couls[6]; break;
      case 9 : col=couls[7]; break;
      case 12 : col=couls[8]; break;
      case 13 : col=couls[9]; break;
      case 15 : col=couls[11]; break;
      case 17 :  col=couls[10]; break;
      case 20 :  col=couls[13]; break;
      case 22 :  col=couls[12]; break;
      case 25 : col=couls[14]; break;
      case 28 : col=(Color.white); break;
      case 30 : col = new Color (255, 182, 193); break;

      case 33 : col = new Color (240, 230, 140); break;
      case 36 : col = new Color (152, 251, 152); break;
      case 39 : col = new Color (175, 238, 238); break;
      case 42 : col = new Color (135, 206, 235); break;
      case 45 : col = new Color (221, 160, 221); break;
      case 48 : col = (Color.yellow); break;

      case 50 : col = new Color (255, 140, 0); break;
      case 53 : col = (Color.yellow); break;
      case 55 : col = new Color (173, 255, 47); break;
      case 58 : col = (Color.green); break;
      case 60 : col = new Color (0, 255, 127); break;
      case 63 : col = (Color.cyan); break;

      case 65 : col = new Color (30, 144, 255); break;
      case 68 : col = (Color.blue); break;
      case 70 : col = couls[16]; break;
      case 73 : col = (Color.magenta); break;
      case 75 : col = couls[18]; break;
      case 78 : col = couls[19]; break;

      case 81 : col = couls[20]; break;
      case 84 : col = couls[21]; break;
      case 87 : col = couls[22]; break;
      case 90 : col = couls[23]; break;
      case 93 : col = couls[24]; break;
      case 96 : col = couls[25]; break;

      case 99 : col = couls[26]; break;
      case 102 : col = couls[27]; break;
      case 105 : col = couls[28]; break;
      case 108 : col = couls[29]; break;
      case 111 : col = couls[30]; break;
      case 114 : col = couls[31]; break;

      case 117 : col = couls[32]; break;
      case 120 : col = couls[33]; break;
      case 123 : col = couls[34]; break;
      case 126 : col = couls[35]; break;
      case 129 : col = couls[36]; break;
      case 132 : col = (Color.lightGray); break;
      case 135 : col = (Color.gray); break;
      case 138 : col = (Color.darkGray); break;
      case 141 : col = (Color.black); break;
      default : col = (Color.black); break;
      }
    }
    catch (Exception ex) {
      message ("Color "+cour.numelem+" not supported form\n ("+ex+")", 2,
	       "Illegal color");
    }
    return col;
  }
  /**
   * Builds, as hidden elements, the macro components recorded in compmanquants, then replaces the
   * pending (negative) entries in cour.constit by the liste indices just created.
   */
  private void creerManquants (Item cour, Vector compmanquants, Vector indcreeremplace) {
    Item compmanquant = new Item(this);
    for (int i = 0; i < compmanquants.size(); i ++) {
      int ind = ((Integer) compmanquants.elementAt (i)).intValue();
      compmanquant.typelem=(String) composantsMacro.elementAt (ind);
      compmanquant.mdC=Long.parseLong 
	((String) composantsMacro.elementAt (ind+3));
      compmanquant.cn=Integer.parseInt 
	((String) composantsMacro.elementAt (ind+4));
      compmanquant.vn=Integer.parseInt 
	((String) composantsMacro.elementAt (ind+5));
      // Tr components get vn 4 unless the file came from a Mac.
      if (compmanquant.typelem.equals ("Tr") && !cabrimac)
	compmanquant.vn = 4;
      if (compmanquant.typelem.equals ("Formula")) {
	compmanquant.formule = (String) composantsMacro.elementAt 
	  (ind+7+compmanquant.cn);
      }
      compmanquant.constit = new Vector();
      for (int c = 0; c < compmanquant.cn; c++) {
	int indtmp = 
	  ((Integer) composantsMacro.elementAt (ind+6+c)).intValue();
	// Constituent numbers below nbCsObjetsInitiaux name initial slots, unpacked as in
	// relieConstituants; others name created objects through indElemCrees.
	if (indtmp<nbCsObjetsInitiaux) {
	  int indobjinit =
	    ((Integer) indObjetsInitiaux.elementAt (indtmp)).intValue();
	  long nb=indobjinit>>16;
	  if (nb>0) {
	    compmanquant.mdC=nb-1;
	    indobjinit=indobjinit%65536;
	  }
	  compmanquant.constit.addElement (new Integer (indobjinit));
	}
	else {
	  int inda=indElemCrees[indtmp-nbCsObjetsInitiaux];
	  compmanquant.constit.addElement (new Integer(inda));
	}
      }
      int tp = typesfaits.indexOf (compmanquant.typelem);
      G_Element elemat = compmanquant.construction (tp);
      compmanquant.visible=false;
      if (elemat != null) {
	compmanquant.creerElement (elemat);
      }
      // The created object's number in indcreeremplace is replaced by its new liste index, which
      // indElemCrees also records.
      int indfois=((Integer) indcreeremplace.elementAt (i)).intValue();
      indcreeremplace.setElementAt (new Integer(liste.size()-1), i);
      indElemCrees[indfois-nbCsObjetsInitiaux]=liste.size()-1;
    }
    // A negative constituent -k is the component at index k; its position in compmanquants finds
    // the matching new index.
    for (int c = 0; c < cour.constit.size (); c++) {
      int indc =  ((Integer) cour.constit.elementAt (c)).intValue();
      if (indc<0) {
	int ac=compmanquants.indexOf (new Integer(-indc));
	cour.constit.setElementAt (indcreeremplace.elementAt (ac), c);
      }
    }
  }
  /**
   * Records component ind, created as object number pile, and recursively any of its constituents
   * still pending, each once.
   */
  private void ajouterManquants (int pile, int ind, 
				 Vector compmanquants, Vector indcreeremplace) {
    if (!compmanquants.contains (new Integer(ind))){
      compmanquants.addElement (new Integer(ind));
      indcreeremplace.addElement (new Integer(pile));
      int nbvals = Integer.parseInt 
	((String) composantsMacro.elementAt (ind+4)); 
      // A pending created object has a negative entry in indElemCrees, minus its component index.
      for (int i=0; i<nbvals; i++) {
	int op = ((Integer) composantsMacro.elementAt (ind+6+i)).intValue();
	if (op>=nbCsObjetsInitiaux){
	  int opa = indElemCrees[op-nbCsObjetsInitiaux];
	  if (opa<0) {
	    ajouterManquants (op, -opa, compmanquants, indcreeremplace);
	  }
	}
      }
    }
  }
  /**
   * Searches the lookup lists newest first for an element with the same type, mdC and Integer
   * constituents in order, returning its position or -1.
   */
  private int trouveElem (Item elcompl) {
    int ind = -1;
    for (int i=listelem.size()-1; i>=0; i--) {
      if (((String) listelem.elementAt (i)).equals (elcompl.typelem)
	  && (((Long) listmdC.elementAt (i)).longValue ()==elcompl.mdC)) {
	Vector cst = (Vector) listconst.elementAt (i);
	int c=0;
	for (int j=0; j<cst.size (); j++) {
	  // Non-Integer stored constituents are ignored; a match needs the last stored entry to be an
	  // Integer and all earlier Integers equal.
	  if (cst.elementAt (j) instanceof Integer) {
	    Integer cc = (Integer) cst.elementAt (j);
	    Integer elc = (Integer) elcompl.constit.elementAt (c);
	    if (cc.intValue () != elc.intValue ())
	      break;
	    c++;
	    if (j==cst.size()-1) {
	      ind = i;
	      break;
	    }
	  }
	}
	if (ind != -1) {
	  return ind;
	}
      }
    }
    return ind;
  }
  /**
   * Fills cour.constit from the current component record: initial slots become liste indices,
   * created objects their liste index, and pending ones minus their component index, after queuing
   * them in compmanquants unless a final match already exists.
   */
  private void relieConstituants (Item cour, 
				  Vector compmanquants, Vector indcreeremplace) {
    Vector constituants = new Vector();
    for (int i=0; i<cour.cn; i++) {
      int constituant = ((Integer) composantsMacro.elementAt (indComposantsMacro+6+i)).intValue();
      // Initial slots carry an optional count in their high 16 bits, which sets mdC to the count
      // minus one.
      if (constituant<nbCsObjetsInitiaux) {
	int indobjinit = 
	  ((Integer) indObjetsInitiaux.elementAt (constituant)).intValue();
	long nb=indobjinit>>16;
	if (nb>0) {
	  cour.mdC=nb-1;
	  indobjinit=indobjinit%65536;
	}
	constituants.addElement (new Integer (indobjinit));
      }
      else {
	int inda=indElemCrees[constituant-nbCsObjetsInitiaux];
	// A pending object is linked recursively with the cursor moved to its record, then restored.
	if (inda<0) { 
	  Item elcompl = new Item (this);
	  int indc = indComposantsMacro;
	  indComposantsMacro = -inda;
	  elcompl.estFinal = composantsMacro.elementAt (indComposantsMacro+2).equals ("1");
	  elcompl.typelem = (String) composantsMacro.elementAt (indComposantsMacro);
	  elcompl.mdC = Long.parseLong 
	    ((String) composantsMacro.elementAt (indComposantsMacro+3));
	  elcompl.cn = Integer.parseInt 
	    ((String) composantsMacro.elementAt (indComposantsMacro+4));
	  relieConstituants (elcompl, compmanquants, indcreeremplace);
	  int fois = -1;
	  // Only final objects may be matched with an element already built.
	  if (elcompl.estFinal) {
	    fois = trouveElem (elcompl);
	  }
	  if (fois==-1) {
	    ajouterManquants (constituant, indComposantsMacro, 
			      compmanquants, indcreeremplace);
	  }
	  else {
	    inda=fois;
	    indElemCrees[constituant-nbCsObjetsInitiaux] = fois;
	  }
	  indComposantsMacro = indc;
	}
	constituants.addElement (new Integer (inda)); 
      }
    }
    cour.constit = constituants;
  }
  /**
   * Reads the rest of an element description after its type: mdC and counts, the graphic line and
   * the constituents or values line. For a macro application it also builds hidden intermediate
   * components and aligns the cursor on the requested final one. Always returns false; errors show
   * a dialog.
   */
  private boolean lectureDesParametres () {
    boolean fmacro = false; 
    try {
      if (cour.typelem.equals ("Ma")) {	
	fmacro=true;
	boolean casnomme=cour.nomme;
	cour.nomme=false;
	mot=st.nextToken ();
	mot=st.nextToken ();
	mot=st.nextToken ();
	// The third word after the type, from its third character, gives the requested final object's
	// number.
	cour.elemfinal=Integer.parseInt (mot.substring (2));
	motdeb="";
	// The component vector is taken at the first final object of an application.
	if (derElemFinal == 0) { 
	  composantsMacro = (Vector) 
	    macro.methodesMacro.elementAt (indMethMacro+5);
	}
	// Components up to the requested final object are marked pending without being built, counting
	// finals as they pass.
	while (cour.elemfinal-derElemFinal>1) {
	  indElemCrees[indcree]=-indComposantsMacro;
	  indcree++;
	  cour.estFinal = composantsMacro.elementAt (indComposantsMacro+2).equals ("1");
	  cour.cn = Integer.parseInt (
	    (String) composantsMacro.elementAt (indComposantsMacro+4));
	  if (composantsMacro.elementAt (indComposantsMacro).equals ("Formula"))
	    indComposantsMacro += 2;
	  indComposantsMacro += 6+cour.cn;
	  if (cour.estFinal)
	    derElemFinal++;
	}
	// Non-final components before it are built now as hidden elements and their liste indices
	// recorded.
	while (composantsMacro.elementAt (indComposantsMacro+2).equals ("0")) {
	  cour.typelem 
	    = (String) composantsMacro.elementAt (indComposantsMacro);
	  cour.mdC=Long.parseLong 
	    ((String) composantsMacro.elementAt (indComposantsMacro+3));
	  cour.cn=Integer.parseInt 
	    ((String) composantsMacro.elementAt (indComposantsMacro+4));
	  cour.vn=Integer.parseInt 
	    ((String) composantsMacro.elementAt (indComposantsMacro+5));
	  if (cour.typelem.equals ("Tr") && !cabrimac)
	    cour.vn = 4;
	  if (cour.typelem.equals ("Formula")) {
	    cour.formule=(String) composantsMacro.elementAt 
	      (indComposantsMacro+7+cour.cn);
	  }
	  Vector compmanquants = new Vector();
	  Vector indcreeremplace = new Vector();
	  relieConstituants (cour, compmanquants, 
			     indcreeremplace);
	  if (compmanquants.size () > 0) {
	    triSurTas (compmanquants);
	    triSurTas (indcreeremplace);
	    creerManquants (cour, compmanquants,
			    indcreeremplace);
	    compmanquants = null;
	    indcreeremplace = null;
	  }
	  int tp = typesfaits.indexOf (cour.typelem);
	  cour.estFinal = false;
	  G_Element elemat = cour.construction (tp);
	  cour.visible=false;
	  if (elemat != null) {
	    cour.creerElement (elemat);
	  }
	  indElemCrees[indcree]=liste.size()-1;
	  indcree++;
	  if (composantsMacro.elementAt (indComposantsMacro).equals ("Formula"))
	    indComposantsMacro += 2;
	  indComposantsMacro += 6+cour.cn;
	}

	cour.nomme=casnomme;
	// The cursor now sits on the requested final component, whose record gives type, mdC and
	// count.
	cour.typelem 
	  = (String) composantsMacro.elementAt (indComposantsMacro);
	cour.mdC=Long.parseLong 
	  ((String) composantsMacro.elementAt (indComposantsMacro+3));
	cour.cn=Integer.parseInt 
	  ((String) composantsMacro.elementAt 
	   (indComposantsMacro+4));
	derElemFinal = cour.elemfinal;
	
	// Two words skipped; for Locus the next word becomes mdC and, like the word before it
	// otherwise, vn.
	mot=st.nextToken ();
	mot=st.nextToken (); 
	if (cour.typelem.equals ("Locus")) {
	  mot = st.nextToken ();
	  cour.mdC=Long.parseLong (mot);
	}
	cour.vn=Integer.parseInt (mot);
	if (cour.typelem.equals ("Tr") && !cabrimac)
	  cour.vn = 4;
	if (cour.typelem.equals ("Formula")) {
	  cour.formule=(String) composantsMacro.elementAt 
	    (indComposantsMacro+7+cour.cn);
	}
      }
      else {
	if (macro != null) {
	  objetsInitiaux=null;
	  indObjetsInitiaux=null;
	  macro=null;
          cour.estFinal = false;
	}
	// Plain element: the first word after the type is mdC, the third the count and the fifth vn.
	mot=st.nextToken ();
	cour.mdC=Long.parseLong (mot);
	mot=st.nextToken ();mot=st.nextToken ();
	cour.cn=Integer.parseInt (mot);
	mot=st.nextToken ();
	mot=st.nextToken ();
	cour.vn=Integer.parseInt (mot);
	if (cour.typelem.equals ("Tr") && !cabrimac)
	  cour.vn = 4;
      }
      // Next line: colours, style, display mode and visibility.
      ligne = lireLigne ();
      st = new StringTokenizer (ligne, " ,:\"");
      mot=st.nextToken ();
      lectureCaracteristiqueGraphique (mot);
      // Macro results whose type ends in ? have no constituents line.
      if (fmacro == true && cour.typelem.endsWith ("?"))
	mot = "";
      else {
	ligne = lireLigne ();
	st = new StringTokenizer (ligne, " ,:\"");
      if (st.hasMoreTokens())
	mot = st.nextToken ();
      else 
	mot="";
      }
      motdeb=mot;
      cour.constit=new Vector();
      // A macro result takes its constituents from the macro record, creating any pending ones
      // first.
      if (fmacro == true) {
	Vector compmanquants = new Vector();
	Vector indcreeremplace = new Vector();

	relieConstituants (cour, compmanquants, 
			   indcreeremplace);
	if (compmanquants.size () > 0) {
	  triSurTas (compmanquants);
	  triSurTas (indcreeremplace);
	  creerManquants (cour, compmanquants,
			  indcreeremplace);
	  compmanquants = null;
	  indcreeremplace = null;
	}
	
	// The size check stops reading past the end of the record list.
	if (indComposantsMacro < composantsMacro.size () &&
	    composantsMacro.elementAt (indComposantsMacro).equals ("Formula"))
	  indComposantsMacro += 2;
	indComposantsMacro += 6+cour.cn;
	// The caller creates this element right after, so it will sit at the current size of liste.
	indElemCrees[indcree]=liste.size();
	indcree++;
	cour.estFinal = true;
      }	    
      // Const lists 1-based element numbers, stored 0-based, until Val or TP.
      if (mot.equals ("Const")) 
	do {
	  mot=st.nextToken (); 
	  if (mot.equals ("Val") || mot.equals ("TP"))
	    break;
	  int indreel=Integer.parseInt (mot)-1;
	  cour.constit.addElement (new Integer(indreel));
	} while (st.hasMoreTokens());
      // Val and TP are followed by raw words kept as strings.
      if (mot.equals ("Val") || mot.equals ("TP"))
	while (st.hasMoreTokens()) {
	  mot=st.nextToken ();
	  cour.constit.addElement (mot);	  
	}
    }
    catch (Exception ex) {
      message ("Element "+cour.numelem+" not supported form\n ("+ex+")", 2,
	       "Illegal element");
    }
    return false;
  }

  /**
   * Reads colour, background colour, line style or number display, then graphic type, visibility
   * (V or T) and pinning (St).
   */
  private void lectureCaracteristiqueGraphique (String mot1) {    
    cour.couleur=couleur (mot1); 
    mot=st.nextToken (); cour.couleurFond=couleur (mot);
    mot=st.nextToken ();
    // Number display: digit count, a skipped word, then the unit.
    if (mot.equals ("NbD")) {
      cour.text=2;
      mot=st.nextToken ();cour.nbd=Integer.parseInt (mot);
      // Digit count is made positive and kept to 0..127: -130 gives 130 & 127 = 2.
      cour.nbd=Math.abs (cour.nbd)&127;
      mot=st.nextToken ();
      cour.unite=st.nextToken ();
      if (cour.unite.charAt (cour.unite.length()-1)=='s')
	;
      // Degrees are shown with the degree sign.
      if (cour.unite.equals ("deg"))
	cour.unite="\u00b0";
      cour.epaisseur=0;}
    else {
      // Explicit thickness after BTh; otherwise t gives 1, tT 2 and anything else 3, followed by
      // three skipped words.
      if (mot.equals ("BTh")) {
	cour.text=1;
	mot = st.nextToken ();
	cour.epaisseur=Integer.parseInt (mot);
      }
      else
	if (mot.equals ("t"))
	  cour.epaisseur = 1;
	else if (mot.equals ("tT"))
	  cour.epaisseur = 2;
	else
	  cour.epaisseur = 3;
      mot=st.nextToken ();mot=st.nextToken ();mot=st.nextToken ();
    }
    // One word skipped, then the graphic type.
    mot=st.nextToken ();mot=st.nextToken ();
    cour.typegraf=Integer.parseInt (mot);
    mot=st.nextToken ();
    cour.visible=(mot.equals ("V")|| mot.equals ("T"));
    mot=st.nextToken ();
    cour.punaise=(mot.equals ("St"));
  }

  /**
   * Appends one construction's fields to mspm: the 3rd, 4th, 5th, 7th and 9th words of its line,
   * then its constituent numbers 0-based, and for a formula "F" with its text. Returns true when
   * the 4th word, the final flag, is "1".
   */
  private boolean lectureParametresObjetsMacro (Vector mspm) {    
    boolean term = false;
    mot=st.nextToken ();
    mot=st.nextToken ();
    mspm.addElement (mot);
    mot=st.nextToken ();
    mspm.addElement (mot);
    if (mot.equals ("1"))
      term=true;
    mot=st.nextToken ();
    mspm.addElement (mot);
    
    mot=st.nextToken ();mot=st.nextToken ();
    mspm.addElement (mot);
    mot=st.nextToken ();mot=st.nextToken ();
    mspm.addElement (mot);

    // Constituent numbers start after Const.
    while (!mot.equals ("Const")) 
      mot=st.nextToken ();
    boolean finico = false;
    while (st.hasMoreTokens() && !finico) {
      try {
	mot=st.nextToken ();
	int indreel=Integer.parseInt (mot)-1;
	mspm.addElement (new Integer(indreel));
      }
      catch (NumberFormatException ex) {
	// The first non-number ends the list; a formula keyword adds the formula.
	while (st.hasMoreTokens() && !mot.equals ("formula"))
	  mot=st.nextToken ();
	if (mot.equals ("formula")) {
	  mspm.addElement ("F");
	  // The formula text starts nine characters after "formula:" begins and loses every space.
	  String ligform = ligne.substring (ligne.indexOf ("formula:")+9);
	  while (ligform.lastIndexOf (" ")!=-1) {
	    ligform = 
	      ligform.substring (0, ligform.lastIndexOf (" "))+
	      ligform.substring (ligform.lastIndexOf (" ")+1, ligform.length());
	  }
	  mspm.addElement (ligform);
	}
	finico=true;
      }
    }
    return term;
  }
  /**
   * Reads one macro definition from the Used section and adds it to lesMacros; ligne starts at its
   * name line.
   */
  private void lectureMacro () {
    try {
      Vector unemacro = new Vector();
      // The name is what precedes the last comma; the rest after comma and space is kept as
      // caracmacro.
      int videcaracs = ligne.lastIndexOf (",");
      String nommacro = ligne.substring (0, videcaracs);
      String caracmacro = ligne.substring (videcaracs+2);
      ligne = lireLigne ();
      // An icon block takes 17 lines; without one a single line is skipped.
      if (ligne.startsWith ("Icon"))
	for (int ia=0; ia<17; ia++)
	  ligne = lireLigne ();
      else
	ligne = lireLigne ();
      st = new StringTokenizer (ligne, ",:\"");
      mot=st.nextToken ();
      // Each Mth or Help block is one method; lectureMethodeMacro updates mot, ending the loop at
      // the first other word.
      while (mot.equals ("Mth") || mot.equals ("Help")) {
	lectureMethodeMacro (unemacro);
      }
      unemacro.trimToSize();
      G_Macro uneMacro = new G_Macro (nommacro, unemacro, caracmacro);
      lesMacros.addElement (uneMacro);
    }
    catch (Exception ex) {
      message ("Macro "+cour.numelem+" not supported form\n ("+ex+")", 2, 
	       "Illegal macro");
    }
  }
  /**
   * Appends one method to unemacro: four header entries, the count vector and the component
   * vector, laid out as the static block describes.
   */
  private void lectureMethodeMacro (Vector unemacro) {
    boolean finii = false;
    int nbCs = 0;
    try {
      Vector nbcsm = new Vector();
      Vector unemethode = new Vector();
      // Help lines are skipped until the Mth line.
      if (mot.equals ("Help"))
	while (!mot.equals ("Mth")) {
	  ligne = lireLigne ();
	  st = new StringTokenizer (ligne, ",:\"");
	  if (st.hasMoreTokens())
	    mot=st.nextToken ();
	}
      ligne = lireLigne ();
      st = new StringTokenizer (ligne, " ,:\"");
      mot=st.nextToken ();
      mot=st.nextToken ();
      // The 2nd, 4th and 6th header words and the 8th as an Integer form entries +0 to +3.
      int indth = unemacro.size();
      unemacro.addElement (mot);
      mot=st.nextToken (); mot=st.nextToken ();
      unemacro.addElement (mot);
      mot=st.nextToken (); mot=st.nextToken ();
      unemacro.addElement (mot);
      mot=st.nextToken (); mot=st.nextToken ();
      int nbObjsInitiaux=Integer.parseInt (mot);
      unemacro.addElement (new Integer(nbObjsInitiaux));
      ligne = lireLigne ();
      ligne = lireLigne ();

      st = new StringTokenizer (ligne, ",:\"");
      mot=st.nextToken ();
      // Initial objects until Const: each line's type name goes to the components and its count to
      // nbcsm.
      while (!mot.equals ("Const")) {
	unemethode.addElement (mot);
	mot=st.nextToken (" ,");
	mot=st.nextToken (" ,");
	nbcsm.addElement (new Integer(Integer.parseInt (mot)));
	ligne = lireLigne ();
	st = new StringTokenizer (ligne, ",:\"");
	mot=st.nextToken ();
      }
      unemacro.addElement (nbcsm);

      ligne = lireLigne ();
      st = new StringTokenizer (ligne, " ,:\"");
      mot=st.nextToken ();
      int indobj = 1;
      // Construction lines until Mth or a blank line; after a blank line, the next line's first
      // word is left in mot for the caller.
      while (!finii) {
	if (mot.equals ("Mth"))
	  finii=true;
	else {
	  unemethode.addElement (mot);
	  if (lectureParametresObjetsMacro (unemethode))
	    indobj++;
	  nbCs++;
	  // After that many constructions, entry +3 is set to one plus the number of final objects
	  // among them.
	  if (nbCs==nbObjsInitiaux)
	    unemacro.setElementAt (new Integer (indobj), indth+3);
	  ligne = lireLigne ();
	  st = new StringTokenizer (ligne, " ,:\"");
	  if (!st.hasMoreTokens()) {
	    finii=true;
	    ligne = lireLigne ();
	    st = new StringTokenizer (ligne, ",:\"");
	    mot=st.nextToken ();
	  }
	  else
	    mot=st.nextToken ();
	}
      }
      nbcsm.trimToSize();
      unemethode.trimToSize();
      unemacro.addElement (unemethode);
    }
    catch (Exception ex) {
      message ("Macro method "+cour.numelem+" not supported form\n ("+ex+")",
	       2, "Illegal macro definition");
      // An empty word ends lectureMacro's loop after an error.
      mot="";
    }
  }

  /**
   * Callback run once by a Timer after its delay.
   */
  interface TimerListener {
    void executedMethod();
  }
  
  /**
   * Thread that sleeps for its delay, then runs its listener once; up stops it to cancel a pending
   * single click.
   */
  static class Timer extends Thread {
    private final CabriJava cabriJava;

    public Timer(CabriJava cabriJava, int delay, TimerListener listener) {
      this.cabriJava = cabriJava;
      _delay = delay;
      _listener = listener;
    }

    private int _delay;
    private TimerListener _listener;

    /**
     * An interrupted sleep is printed, and the listener still runs.
     */
    public void run(){
      
      try { 
	Thread.sleep(_delay);
      } catch (Exception e) { 
	e.printStackTrace();
      }
      _listener.executedMethod();
    }
  }


  /**
   * Forwards mouse events to the canvas handlers and records the context and Ctrl flags before
   * each press.
   */
  static class MyListener extends MouseAdapter implements MouseMotionListener {
    private final CabriJava cabriJava;
      
    public void mousePressed(MouseEvent evt) {
      Point p = evt.getPoint();
      int compt = evt.getClickCount();
      // In AWT, BUTTON2_MASK equals ALT_MASK, so Alt-presses also set contextmenu.
      if (evt.isPopupTrigger() || ((evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0))
	cabriJava.contextmenu = true;
      else
	cabriJava.contextmenu = false;
      // BUTTON3_MASK equals META_MASK, so Meta-presses count like Ctrl.
      if (((evt.getModifiers() & InputEvent.CTRL_MASK) != 0) ||
	  ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0))
	cabriJava.controlpress = true;
      else
	cabriJava.controlpress = false;
      cabriJava.down (p.x, p.y, compt);
    } 
    public void mouseDragged (MouseEvent evt) {
      Point p = evt.getPoint();
      cabriJava.drag (p.x, p.y);
    }
    public void mouseMoved (MouseEvent evt) {
      Point p = evt.getPoint();
      // Refreshed on every move so the cursor reflects Ctrl before any press.
      if (((evt.getModifiers() & InputEvent.CTRL_MASK) != 0) ||
	  ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0))
	cabriJava.controlpress = true;
      else
	cabriJava.controlpress = false;
      cabriJava.move (p.x, p.y);
    }
    public void mouseReleased (MouseEvent evt) {
      Point p = evt.getPoint();
      int compt = evt.getClickCount();
      cabriJava.up (p.x, p.y, compt);
    }
    public void mouseEntered (MouseEvent evt) {
      Point p = evt.getPoint();
      cabriJava.enter (p.x, p.y);
    }
    public void mouseExited (MouseEvent evt) {
      Point p = evt.getPoint();
      cabriJava.exit (p.x, p.y);
    } 
    MyListener(CabriJava cabriJava) {
      this.cabriJava = cabriJava;
    }
  }
}
