/*
 * Runs a desktop viewer and page builder around a CabriJava figure component. main loads saved
 * preferences into static settings and starts the applet in a frame; init then builds the figure
 * area, two scrollbars, the File and Edit menus and an off-screen colour palette. Menu picks
 * arrive as numeric action commands or as checkbox labels, and are routed to action methods that
 * change the shared static state (colours, border, image, language, origin) and push it into the
 * component c. Opening an HTML page finds its applet tags that mention cabrijava and turns their
 * attributes and PARAM pairs into a table, which changeParam reapplies; saving builds an APPLET
 * tag from the current state, copies it to the clipboard and writes it into a new page.
 * Preferences are read from and written to a properties file in the user's home directory.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Most settings are static, so the static main, getParameters, saveParameters and actionQuitter
 * share them with the instance methods that init registers as listeners for menus, scrollbars and
 * resizing.
 */
public class CabriReader extends Applet implements AdjustmentListener,ComponentListener,ActionListener,ItemListener {	
	
	/*** GENERAL VARIABLE & OBJECT DECLARATIONS ***/
	
	static AppletContext context;
	/**
	 * Frame returned by AppletFrame.startApplet in main; while it is null, ouvrirHTML uses root as
	 * the dialog owner instead.
	 */
	static AppletFrame f=null;
	/**
	 * Figure component created in init; most action methods check it for null before touching it.
	 */
	static CabriJava c=null;
	/**
	 * Nearest Frame ancestor, found in init; it owns the file dialogs and holds the menu bar, so
	 * the casts to Frame need one to exist.
	 */
	Container root=null;
	// internal properties
	static Properties properties=null;
    static String propertiesDescription="CabriJava properties: see http://www.geometry-viewer.example/java";
	/**
	 * Keys shared by setDefaults, updateSettingsFromProperties and updatePropertiesFromSettings;
	 * the trailing notes give the type of the stored value.
	 */
	private static String  borderthickness="border.thickness"; // integer
    private static String  bordercol="border.color"; // integer
 	private static String  language="language"; // 2 lowercase letters
    private static String  width="figure.width"; // integer
    private static String  height="figure.height";// integer
    private static String  backimage="background.image"; // string
    private static String  backcolor="background.color"; // integer
    /**
     * Holds the directory picked in choisirArchive, which sauverBalise turns into the relative
     * CODEBASE of the saved tag; setDefaults gives it no default, so it can read as null.
     */
    private static String  codebase="archive.directory"; // string


	/**
	 * Tested by substring: "Mac" or "Win" absent selects the dot-prefixed preferences file name
	 * and the serif menu font, and "Win" selects drive-letter stripping, the 8-character page name
	 * and backslash replacement.
	 */
	static String OS = System.getProperty("os.name");
	/**
	 * Loaded by changeLangue; every menu label and dialog title is looked up here, so init loads
	 * it before any action can open a dialog.
	 */
	static ResourceBundle messages;
	/**
	 * Set in init and read by referenceRelative, nomRelatif, changeParam and ouvrirHTML;
	 * saveParameters and getParameters use their own local copy because they run before init.
	 */
	private static String filesep="";
	
	// default values
	static final int larg=656;
	static final int haut=496;
	/**
	 * The cast binds to CabriJava.coeff before the multiplication, so the coefficient is truncated
	 * first; for example a coefficient of 1.5 would give 100 steps. This is the range of both
	 * scrollbars.
	 */
	static final int steps=(int)CabriJava.coeff*100;
	// vertical and horizontal spacing of frame from edge of screen
	static final int dx=15; 		
	static final int dy=15; 	
	/**
	 * Last known scrollbar values, starting at mid-range; adjustmentValueChanged shifts the origin
	 * by the difference from these, so they must track the bars' real values.
	 */
	static int valx = steps/2;
	static int valy = steps/2;
	/**
	 * Accumulated figure offset, changed by scrolling and by the xposition/yposition params;
	 * sauverBalise writes each one back only when it is non-zero.
	 */
	static int origx=0,origy=0;
	/**
	 * Playback flags passed to c.initfig; changeParam sets them from PARAM values of an opened
	 * page.
	 */
	static boolean control=true, autocontrol=false, loop=false, opaque=false;
	/**
	 * Step index given to c.initfig; it stays -1 unless a page supplies a step param.
	 */
	static int etape=-1;
	/**
	 * Both bars start at steps/2 and show a visible amount of 50 out of the 0..steps range; valx
	 * and valy hold equal starting values, so the crossed use of the two is harmless at start.
	 */
	static Scrollbar vs = new Scrollbar(Scrollbar.VERTICAL,valx,50,0,steps);
	static Scrollbar hs = new Scrollbar(Scrollbar.HORIZONTAL,valy,50,0,steps);
	

//	Variables LOCALES au fichier HTML
	private static int largeur=larg, hauteur=haut;
	/**
	 * Packed 0xRRGGBB values; updatePropertiesFromSettings stores them as decimal strings.
	 */
	static int bordercolor=0x000000,bgcolor=0xFFFFFF;
	
	
	/**
	 * Border thickness, also used as an index into checkMenuEpais, so marking the menu requires a
	 * value from 0 to nbEpaisseur-1.
	 */
	static int border=1;
	static String langue;
	// mémorisation du choix lors de l'enregistrement d'une figure :
	static int choixetape=-1; 
	
	// taille ( forcée ) de la palette de choix des couleurs :
	static final int largcote=260, hautcote=178;
	
	// Actuellement ouverte
	static String file = null;		// file name
	/**
	 * Full path of the figure last opened or chosen from a page; sauverBalise makes it relative to
	 * the save directory.
	 */
	static String fileabs = null;	// path+file
	/**
	 * Path of the last opened HTML page; changeParam resolves a background param against its
	 * directory.
	 */
	static String htmlfileabs = null;	// path+htmlfile

	// Toute à l'heure, ou derniere une enregistrée
	static String image = "";	// image de fond choisie
	/**
	 * Full path of the background image handed to c and made relative in sauverBalise; image holds
	 * the bare file name only.
	 */
	static String imageabs = "";	// image de fond choisie avec chemin
	/**
	 * Directory of CabriJava.jar as returned by FileDialog.getDirectory, or the stored preference.
	 */
	static String archive = "";	// CabriJava.jar
	
	/**
	 * Parallel arrays indexed by the order of this viewer's applets in the page: the bare figure
	 * name for the chooser and the HTML directory joined with the file param.
	 */
	static String[] noms, nomslong;	// Liste des noms de fichier pour le choix d'applet
	/**
	 * One table of lower-cased keys and original-case values per applet, built by recupParam.
	 */
	static Hashtable[] parametres;	// Idem pour Paramètres associés à chaque applet

	/**
	 * Raw page text and its lower-case copy; indexes found in the copy are used on the original,
	 * which relies on both having the same length.
	 */
	static String html,htmlminus;
	
	// each applet separately
	static int[] debapplet, finapplet;
	/**
	 * Index of "<applet" and of the '>' ending "</applet" for the applet being read; recupParam
	 * takes its text between these.
	 */
	static int debtag=0, endtag=0;	// Début et fin de l'applet choisie
	
	/*** MENU VARIABLES ***/
	private MenuBar barreDeMenus = new MenuBar(), barreDeMenus2 = new MenuBar();
	
	private Menu menuFichier = new Menu();
	private Menu menuEditer = new Menu();
	private Menu menuLangues = new Menu();
	private Menu menuEpaisseur = new Menu();
	/**
	 * Thickness items are labelled 0 to 5.
	 */
	static final int nbEpaisseur = 6;
	/**
	 * Two-letter codes packed in one string, so a code's menu position is its indexOf divided by
	 * 2; for example "en" is at 4, giving item 2, which matches indenglish.
	 */
	private static String langues = "csdeenesfritnlpt";
	static final int indenglish =2;
	/**
	 * One checkbox per language code, eight in all.
	 */
	private static CheckboxMenuItem[] checkMenuLangues = new 
		  CheckboxMenuItem[langues.length()/2];
		  private static CheckboxMenuItem 
		  checkOpaque=new CheckboxMenuItem(), 
		  checkAutoControl=new CheckboxMenuItem(), 
		  checkController=new CheckboxMenuItem(),
		  checkLoop=new CheckboxMenuItem(), 
		  checkEtape=new CheckboxMenuItem();
		  /**
		   * One checkbox per thickness value, labelled with its digit so itemStateChanged can tell
		   * them apart from other items.
		   */
		  private static CheckboxMenuItem[] checkMenuEpais = 
		  new CheckboxMenuItem[nbEpaisseur];
		  /**
		   * Mode items whose ticks follow c.hit through modifCheckMenu.
		   */
		  private static CheckboxMenuItem 
		  checkDeplacer=new CheckboxMenuItem(), 
		  checkTraces=new CheckboxMenuItem(), 
		  checkRessorts=new CheckboxMenuItem();
		  
	
		  /*** PALETTE VARIABLE DECLARATIONS ***/
		  	Graphics palette;
	
	/**
	 * Drawn once in init and handed to each DialogCouleur, whose cell arithmetic assumes this
	 * exact layout.
	 */
	Image imagePalette = null;	// image de la palette des couleurs
	
	/**
	 * Set by each action that changes a stored preference; actionQuitter asks for confirmation
	 * when it is set and actionSauverPref clears it.
	 */
	private static boolean modifprop=false;	// Une propriété a-t-elle été modifiée ?
	/**
	 * Expects getParameters to have filled the static settings and properties first. Builds c,
	 * then both menus with empty labels; changeLangue must come after the menus are built because
	 * it relabels items by position. The palette image is drawn last and c gets its first initgraf
	 * with the reset origin.
	 */
	public void init(){
		
		// An empty stored image name becomes null so c starts without a background; otherwise
		// imageabs keeps the stored full path and image is then cut down to the bare name.
		if ( image.equals("") ) image = null; else imageabs = image;  
		c = new CabriJava(largeur,hauteur,null,new Color(bordercolor),border, 
				new Color(bgcolor),langue,image,this);
		filesep=System.getProperty("file.separator");
		if (image!=null)
			image = image.substring(image.lastIndexOf(filesep) +1, image.length());
		
		// Probes each language resource so that languages without a file get a disabled menu item
		// instead of a listener.
		boolean[] hasFile=new boolean[langues.length()/2];
		for (int i=0; i<(langues.length()/2); i++) {	// tester si les fichiers de langue existent
			// récupérer resource properties seulement si itemlistener actif :
			String lang = langues.substring(i*2,i*2+2);
			Locale l=new Locale(lang,"","");
			try {
				// test if langage file exists
				String sep = "";
				// English uses the base resource; any other code adds "_" and the locale text, so
				// "fr" looks for languages_fr.properties, resolved relative to this class.
				if (!lang.equals("en")) sep = new StringBuffer("_").append(l.toString()).toString();
				String filepropname = new StringBuffer("languages").append(sep).append(".properties").toString();
				InputStream fileprop = getClass().getResourceAsStream(filepropname);
				if ( fileprop == null ) 
					hasFile[i] = false;
				else { hasFile[i] = true; fileprop.close(); }
			} catch (Exception ex) {
				System.out.println(new StringBuffer("error reading langage properties file : ").append(ex).toString());
			}
		}
		// have to look for the main frame
		root=getParent();
		while ( (!(root instanceof Frame)) &&  (root != null) ) root=root.getParent();
		
		context = this.getAppletContext();
		
		// Two bars are kept because changeLangue moves the menus onto whichever bar is not showing
		// and installs it.
		barreDeMenus = new MenuBar();
		barreDeMenus2 = new MenuBar();
		// change font because of all caps.
		if ( (OS.indexOf("Mac") == -1) && (OS.indexOf("Win") == -1) ) {
			Font fontmenu = new Font("Serif", Font.BOLD, 12);
			barreDeMenus.setFont(fontmenu);
			barreDeMenus2.setFont(fontmenu);
		}
		((Frame) root).setMenuBar(barreDeMenus);
		this.setLayout(new BorderLayout());
		
		// Separators count as items, so positions here are what changeLangue and the action
		// commands use: open 0, save 1, archive 3, preferences 4, quit 6.
		menuFichier.add(""); // open
		menuFichier.add(""); // save html
		menuFichier.addSeparator();
		menuFichier.add(""); // choose archive
		menuFichier.add(""); // save prefs
		menuFichier.addSeparator();
		menuFichier.add(""); // quit
		for (int i=0; i<menuFichier.getItemCount(); i++) {
			menuFichier.getItem(i).addActionListener(this);
			// The command is "1" followed by the item position, so quit becomes "16", the number
			// actionPerformed dispatches on.
			menuFichier.getItem(i).setActionCommand( new StringBuffer("1").append(new Integer(i).toString()).toString() );
		}
		menuFichier.getItem(0).setShortcut(new MenuShortcut(KeyEvent.VK_O)); // open
		menuFichier.getItem(1).setShortcut(new MenuShortcut(KeyEvent.VK_S)); // save html
		menuFichier.getItem(3).setShortcut(new MenuShortcut(KeyEvent.VK_A)); // choose archive
		menuFichier.getItem(4).setShortcut(new MenuShortcut(KeyEvent.VK_P)); // save prefs
		menuFichier.getItem(6).setShortcut(new MenuShortcut(KeyEvent.VK_Q)); // quit
		
		// Edit positions, separators and submenus included: background colour 0, image 1, border
		// colour 3, thickness 4, drag 6, trace 7, springs 8, languages 10, opaque 11 to step 15,
		// about 17.
		menuEditer.add(""); // background color
		menuEditer.add(""); // background image
		menuEditer.addSeparator();
		menuEditer.add(""); // border color
		for (int i=0; i<nbEpaisseur; i++) {
			checkMenuEpais[i] = new CheckboxMenuItem(new Integer(i).toString());
			checkMenuEpais[i].addItemListener(this);
			checkMenuEpais[i].setActionCommand( new StringBuffer("24").append(new Integer(i).toString()).toString() );
			menuEpaisseur.add(checkMenuEpais[i]);
			checkMenuEpais[i].setState(false);
		}
		// Ticks the loaded thickness; a stored border outside 0..5 would fail on this array
		// access.
		checkMenuEpais[border].setState(true);
		menuEditer.add(menuEpaisseur); // border thickness
		menuEditer.addSeparator();
		menuEditer.add(checkDeplacer); // drag
		checkDeplacer.addItemListener(this);
		menuEditer.add(checkTraces); // trace
		checkTraces.addItemListener(this);
		menuEditer.add(checkRessorts); // ressorts
		checkRessorts.addItemListener(this);		 
		menuEditer.addSeparator();
		for (int i=0; i<checkMenuLangues.length; i++) {
			// Each language item is labelled with its bare code, which itemStateChanged hands to
			// actionLangue when the label matches no other item.
			checkMenuLangues[i]=new CheckboxMenuItem(langues.substring(i*2,i*2+2));
			if (hasFile[i])
				checkMenuLangues[i].addItemListener(this);
			else checkMenuLangues[i].setEnabled(false);
			checkMenuLangues[i].setActionCommand( new StringBuffer("26").append(new Integer(i).toString()).toString() );
			menuLangues.add(checkMenuLangues[i]);
		}
		// Falls back to the base table's "en" when the preferences file has no language key.
		langue = properties.getProperty(language);		// récupérer langue
		int indiceMarque = langues.indexOf(langue);
		if (indiceMarque >= 0) checkMenuLangues[indiceMarque/2].setState(true);
		else checkMenuLangues[indenglish].setState(true); // English is default

		menuEditer.add(menuLangues); // languages
		
		menuEditer.add(checkOpaque); // opaque
		checkOpaque.addItemListener(this);
		menuEditer.add(checkAutoControl); // autocontrol
		checkAutoControl.addItemListener(this);
		menuEditer.add(checkController); // controller
		checkController.addItemListener(this);
		menuEditer.add(checkLoop); // loop
		checkLoop.addItemListener(this);
		menuEditer.add(checkEtape); // etape
		checkEtape.addItemListener(this);
		
		
		menuEditer.addSeparator();
		
		menuEditer.add("");	// about
		for (int i=0; i<menuEditer.getItemCount(); i++) {
			menuEditer.getItem(i).addActionListener(this);
			// Edit commands are "2" plus the position, so about at 17 becomes "217".
			menuEditer.getItem(i).setActionCommand(new StringBuffer("2").append(new Integer(i).toString()).toString() );
		}
		menuEditer.getItem(0).setShortcut(new MenuShortcut(KeyEvent.VK_G)); // bgcolor
		menuEditer.getItem(1).setShortcut(new MenuShortcut(KeyEvent.VK_I)); // image
		menuEditer.getItem(3).setShortcut(new MenuShortcut(KeyEvent.VK_B)); // border color
		
		// Loads the bundle for the chosen language, labels every menu and installs the menu bar.
		changeLangue(langue);		// traduit langue

		addComponentListener(this);
		hs.addAdjustmentListener(this);
		hs.setUnitIncrement(10);
		vs.addAdjustmentListener(this);
		vs.setUnitIncrement(10);
		this.add("Center",c);
		this.add("East",vs);
		this.add("South",hs);
		
		// Paints the 6x6x6 colour cube as 11-pixel squares on a 14-pixel pitch; x wraps once it
		// passes 250, so there are 18 squares per row and 12 rows. Red changes slowest and blue
		// fastest, each from 255 down in steps of 51, so the first square is white and the last is
		// black.
		imagePalette=createImage(largcote,hautcote);
		palette=imagePalette.getGraphics();
		palette.clipRect(0,0,largcote,hautcote);
		palette.setColor(new Color(210,210,210));
		palette.fillRect(0,0,largcote,hautcote);
		int x=5,y=5;
		for (int r=255; r>=0; r-=51) {
			for (int g=255; g>=0; g-=51){
				for (int b=255;b>=0; b-=51){
					Color couleur = new Color(r,g,b);
					palette.setColor(couleur);
					palette.fillRect(x,y,11,11);
					palette.setColor(Color.black);
					palette.drawRect(x,y,11,11);
					x+=14;
					if (x>250) { x=5; y+=14;}					
				}	
			}	
		}
		// The origin and file name are reset before c receives its first graphics setup.
		origx=0;
		origy=0;
		file="";
		c.initgraf(largeur,hauteur,border,new Color(bordercolor),new Color(bgcolor),imageabs);
	}
	
	/**
	 * Fills the fallback table behind properties, so any key missing from the file reads as these
	 * values; bordercolor and border are read at this moment, which is 0 and 1 before any file is
	 * loaded.
	 */
	private static void setDefaults(Properties props) {
		props.put(language, "en");
		props.put(backimage,"");
		props.put(backcolor,new Integer(0xFFFFFF).toString());		// white
		props.put(width,new Integer(larg).toString());
		props.put(height,new Integer(haut).toString());
		props.put(bordercol,new Integer(bordercolor).toString());		// black
		props.put(borderthickness,new Integer(border).toString());	// 1
	}
	
	/**
	 * Used when no preferences file could be opened; largeur and hauteur keep their compiled
	 * defaults.
	 */
	private static void getDefaults() { // using internal variables if no property file found
		langue = "en";
		bgcolor=0xFFFFFF;
		bordercolor=0x000000;
		border=1;
	}
	
	/**
	 * Each getProperty falls back to the defaults table. A stored "null" image and empty colour or
	 * language strings map to defaults. A NumberFormatException stops the remaining assignments,
	 * leaving those already made and later fields at their old values.
	 */
	private static void updateSettingsFromProperties() {
		try {
			image = properties.getProperty(backimage);
			if (image.equals("null") ) image="";
			
			// relative archive path
			archive = properties.getProperty(codebase);
				
			String s=properties.getProperty(backcolor);
			if (s.equals("") )
				bgcolor=0xFFFFFF;
			else bgcolor=(Integer.parseInt(s));
			
			s=properties.getProperty(bordercol);
			if (s.equals("") )
				bordercolor=0x000000;
			else bordercolor=(Integer.parseInt(s));
			
			border=Integer.parseInt(properties.getProperty(borderthickness));
			
			largeur = Integer.parseInt(properties.getProperty(width));
			hauteur = Integer.parseInt(properties.getProperty(height));

			langue = properties.getProperty(language);
			if (langue.equals("") ) langue = "en";		// default language
		} catch (NumberFormatException ex) {
		}		
	}
	
	/**
	 * Reverse of updateSettingsFromProperties: colours and sizes are stored as decimal strings,
	 * and a null or empty imageabs as "".
	 */
	private static void updatePropertiesFromSettings() {
		if ( (imageabs != null) && (!imageabs.equals("")) ) properties.put(backimage, imageabs);
		else properties.put(backimage, "");
		properties.put(language,langue);
		
		// relative archive path
		properties.put(codebase,archive);
		
		properties.put(bordercol,new Integer(bordercolor).toString());	
		properties.put(backcolor,new Integer(bgcolor).toString());
		properties.put(borderthickness,new Integer(border).toString());
		properties.put(width,new Integer(largeur).toString());
		properties.put(height,new Integer(hauteur).toString());
	}
	
	/**
	 * Writes to user.home, using a dot-prefixed name when the OS is neither Mac nor Windows; an
	 * IOException is only reported, and the stream is closed in every case.
	 */
	public static void saveParameters() {
		updatePropertiesFromSettings();
		FileOutputStream fos =null;
		String filesep = System.getProperty("file.separator");
		try {
		         String home = System.getProperty("user.home");
		         String filename = "CabriJava.properties";
		         if ( (OS.indexOf("Mac") == -1) && (OS.indexOf("Win") == -1) ) filename = new StringBuffer(".").append(filename).toString() ;
		         fos = new FileOutputStream (new StringBuffer(String.valueOf(home)).append(filesep).append(filename).toString());
		         properties.save(fos, propertiesDescription);
		} catch (IOException ex)	{ 
			System.err.println("Can't save properties");
		}	finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {}
				    fos = null;
			} 			
		}
	}
	
	/**
	 * Properties get the defaults table as fallback. fis stays non-null only when the file opened,
	 * so the settings are copied from the file in that case even if load then failed, and the
	 * built-in defaults are used when the file is missing.
	 */
	private static void getParameters() {
		// execute only once, at the very beginning
		FileInputStream fis=null;
		String filesep = System.getProperty("file.separator");
		
		Properties base= new Properties();
		setDefaults(base);
		
		properties = new Properties(base);

		
		try {
		         String home = System.getProperty("user.home");
		         String filename = "CabriJava.properties";
		         if ( (OS.indexOf("Mac") == -1) && (OS.indexOf("Win") == -1) ) filename = new StringBuffer(".").append(filename).toString() ;
		         fis = new FileInputStream (new StringBuffer(String.valueOf(home)).append(filesep).append(filename).toString());
				properties.load(fis);
		} catch (FileNotFoundException ex)	{ 
			fis = null;
		}	catch (IOException ex)	{
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {}
			} 			
		}
		if (fis != null) updateSettingsFromProperties();
		else getDefaults();
		
	}
	/**
	 * Conversion d'un chemin rÈfÈrenciant file pour une rÈfÈrence depuis relatifa
	 * @param file String chemin/nom du fichier
	 * @param     relatifa String chemin relatif  %% noter que ce chemin n'a pas de barre en fin
	 * @return String nom, relatif Ë la page web modËle, avec d'ÈventuelS /+/
	 */
	private String referenceRelative(String file, String relatifa) {
		// Splits the path into its directory, keeping the trailing separator, and the bare name;
		// only the directory part goes through nomRelatif.
		String pathfile = file.substring(0,file.lastIndexOf(filesep)+1),resultat;
		resultat = nomRelatif(relatifa,pathfile);
		resultat+= file.substring(file.lastIndexOf(filesep)+1,file.length());
		// On non-slash systems the separators become "/" before encoding.
		if (!filesep.equals("/") ) resultat = nettoieNom(resultat,filesep,"/");
		// The encoder turns spaces into "+" and "/" into "%2F", and the next two lines undo that:
		// "my fig.fig" becomes "my+fig.fig" and then "my%20fig.fig", while a literal '+' was
		// already encoded as "%2B" and is left alone.
		resultat = URLEncoder.encode(resultat);	// escapes / and spaces
		resultat = nettoieNom(resultat,"+","%20");
		resultat = nettoieNom(resultat,"%2F","/");		// en cas de mÈlange dans le nom! s
		return resultat;
	}
	
	/** Remplace chaque occurrence de separ par nouveau */
	private String nettoieNom(String nomfile, String separ, String nouveau) {
		String resul=nomfile;
		int i=resul.indexOf(separ);
	
		
		while (resul.indexOf(separ) != -1) {
			i=resul.indexOf(separ);
			
			resul = new StringBuffer(String.valueOf(resul.substring(0,i))).append(nouveau).append(resul.substring(i+separ.length(), resul.length())).toString();
			
	
			
			
		}
		
		return resul;
		
	}
	
	/**
	 * Conversion d'un chemin rÈfÈrenciant file pour une rÈfÈrence depuis relatifa
	 * @param file String chemin/nom du fichier
	 * @param     relatifa String chemin relatif  %% noter que ce chemin n'a pas de barre en fin
	 * @return String chemin, ou nom(pas de change) , relatif Ë la page web modËle
	 */
	private String nomRelatif(String relatifa, String file) {
		String res=file;
		// cut arguments into components
				StringTokenizer rel = new StringTokenizer(relatifa,filesep,false),
				dp= new StringTokenizer(file,filesep,false);
		String sa;
		// remove drive letter
		if (OS.indexOf("Win")>-1 ){
			sa = rel.nextToken();		// remove drive letter
			dp.nextToken();		// ...2
			res=res.substring(sa.length());
			relatifa=relatifa.substring(sa.length());
		}
		// begin with main directory
		int i=0;
		// skip the leading directories both paths have in common
		while (rel.hasMoreTokens()) {
			// Drops the separator ahead of the next directory before comparing; on a mismatch the
			// loop stops with that separator already removed.
			res=res.substring(1);	// remove leading separator
			sa=rel.nextToken();
			if (!dp.hasMoreTokens() || !sa.equals(dp.nextToken())) break;
			i++;
			res=res.substring(sa.length());
			relatifa=relatifa.substring(sa.length());
		}
		if (res.startsWith(filesep)) {
			if (i==0) return res;	// f '/abc/' rel = ''
			res=res.substring(1);
		}		
		else {
			if (i==0) return filesep+res;	// f 'abc' rel = '/'
		}
		if (relatifa.startsWith(filesep)) relatifa=relatifa.substring(1);	// could be all that's left
		
		int z=0;	// z is count of ..
				
		while (relatifa.indexOf(filesep) != -1) {
			z++;
			relatifa=relatifa.substring(relatifa.indexOf(filesep)+1,relatifa.length());
		}
		for (int j=1;j<z;j++) res="..".concat(filesep).concat(res);
		return res;
	}
	
	/**
	 * The dialog is centred on root, offset by dx and dy. The ".htm" test is case-sensitive and
	 * also matches ".html". Any other chosen file is loaded as a figure with the current display
	 * settings, and the title shows the chosen name whenever the dialog was not cancelled.
	 */
	private void ouvrirFigure() {

		FileDialog fd = new FileDialog((Frame) root,messages.getString("figurechoice"),FileDialog.LOAD);
		
		fd.setResizable(true);
	
		Dimension d = root.getSize();
		
		Point pos = new Point(dx+(d.width-fd.getPreferredSize().width)/2, 
		           	dy+(d.height-fd.getPreferredSize().height)/2);
		fd.setLocation(pos);
		fd.show();
		
		file=fd.getFile();	// get filename
		if (file != null) {
			fileabs=new StringBuffer(String.valueOf(fd.getDirectory())).append(file).toString();
			if ( file.indexOf(".htm") != -1) {
			 	// Gets back the full path of the figure named by the chosen applet, or "" if none
			 	// was read (null when none of the page's applets is this viewer's).
			 	fileabs = ouvrirHTML(fileabs);
			} else if (!(fileabs.equals("")) ) {
				// recalcule image avec dimensions courantes d'affichage
				c.initgraf(largeur,hauteur,border,new Color(bordercolor),new Color(bgcolor),imageabs);
				c.initfig(fileabs,langue,origx,origy,control, autocontrol, loop, opaque, etape);
			} // else pas de choix : ne rien faire
			
			f.setTitle(file);
		}
	}
	
	// try to assign colour %% NE GERE PAS LES SYSTEM COLORS
	private int couleur(String Acol, int cdefaut) {
		
		int c=0;
		try {
			int r=0,g=0,b=0;
			if ( Acol == null ) c = cdefaut; else if ( Acol.startsWith("#") ) c = ((((Integer.parseInt(Acol.substring(1,3),16) <<8) +  Integer.parseInt(Acol.substring(3,5),16)) <<8) +  Integer.parseInt(Acol.substring(5,7),16));
				else c= Integer.parseInt(Acol);
		} catch (NumberFormatException ex) {
			c = cdefaut;
		} // end try
		
		return c;
	}
	
	/**
	 * Walks the lower-case and original text of the chosen tag in step with the same delimiters,
	 * so keys come out lower-case and values keep their case. Words are collected in alternating
	 * key/value order, which gathers tag attributes such as width and height along with PARAM
	 * pairs. Any exception ends the scan and returns the pairs gathered so far.
	 */
	private Hashtable recupParam() {
		
		Hashtable param = new Hashtable();
		try {
			String delim = " \"=<>\n\r\t";
		
			// Offset 7 skips the "<applet" text itself; the range runs to the closing '>', so the
			// "/applet" token is seen last.
			StringTokenizer st = new StringTokenizer(htmlminus.substring(debtag+7,endtag),delim,true);
			StringTokenizer stnonmin = new StringTokenizer(html.substring(debtag+7,endtag),delim,true);
			
			String token="",value="", token2="";
			
			String[] keyvaluepair = new String[2];
			
			boolean quote=false;
			int c = 0;
			while (  st.hasMoreTokens() && (!token.equals("/applet")) ) {
				do {
					if (quote) {
						// Inside quotes the delimiter set becomes just the quote, so a value with
						// spaces comes out whole; the next call consumes the closing quote, and
						// token2 records it so a quoted value that happens to be a delimiter
						// character is not skipped.
						token = st.nextToken("\"");
						value = stnonmin.nextToken("\"");
						st.nextToken();
						token2 = stnonmin.nextToken();
						quote=false;
					} else {
						token = st.nextToken(delim);
						value = stnonmin.nextToken(delim);
						quote = (token.equals("\""));
					}
				} while ( ( (delim.indexOf(token) != -1) && (!token2.equals("\"")) || token.equals("") || (token.equals("param")) || (token.equals("value") ) || (token.equals("name") ) ) );
				token2 = "";
		
				// A pair is stored only when the next word arrives; the final "/applet" token is
				// what flushes the last pair.
				if (c==2) {
					// next key=value set
					param.put(keyvaluepair[0],keyvaluepair[1]);
					c = 0;
				}
				if (c==0) keyvaluepair[0] = token;
				else keyvaluepair[c] = value;
				c++;
			}
		} catch (Exception excep) {
			System.out.println(new StringBuffer(String.valueOf(param)).append("\n").append(excep).toString());
		}
		return param;
	}
	
	/**
	 * Rebuilds c from one applet's table in a fixed order: graphics via initgraf, then flags and
	 * the figure via initfig, then trace and spring, which are only applied after initfig, then
	 * the language and the check items. Missing keys fall back to the current size, border 1,
	 * black border, white background and no image. Any exception, such as a bad number, stops the
	 * remaining steps with a beep.
	 */
	private void changeParam(Hashtable param) {
		try {
			int newlargeur = larg,newhauteur=haut;
			
			String langdefaut="", lang;
			if ( (lang = (String) param.get("lang")) != null) langdefaut = lang;
			
			
			Color bordcol=Color.black, backcol=Color.white;
			String Scol;
			
			// The page gives the figure size; the scrollbar thickness is added to size the applet
			// area, the reverse of the subtraction in sauverBalise.
			if ((Scol=(String)param.get("width")) != null) newlargeur = Integer.parseInt(Scol)+vs.getPreferredSize().width;
			else newlargeur = largeur;
		
			if ((Scol=(String)param.get("height")) != null) newhauteur = Integer.parseInt(Scol)+hs.getPreferredSize().height;
			else newhauteur = hauteur;
		
			marqueEpais(border,false);
			if ( (Scol = (String)param.get("border")) != null) border = Integer.parseInt(Scol);
			else border = 1;
			marqueEpais(border,true);
			
			if ((Scol=(String)param.get("bordercolor")) != null) bordcol = new Color(couleur(Scol,0));
	
			if ((Scol=(String)param.get("bgcolor")) != null) backcol = new Color(couleur(Scol,0xFFFFFF));
			
			// The background is resolved against the page's directory: a page at /w/p.html with
			// "img/b.gif" gives /w/img/b.gif, while image keeps "b.gif".
			if ((Scol=(String)param.get("background")) != null) {
				image=Scol.substring(Scol.lastIndexOf(filesep)+1);
				imageabs = new StringBuffer(String.valueOf(htmlfileabs.substring(0, htmlfileabs.lastIndexOf(filesep)+1))).append(Scol).toString();
			} else imageabs = "";

			if (c != null) c.initgraf(newlargeur,
									  newhauteur, border, bordcol, backcol, imageabs);
		
			if ((Scol=(String)param.get("xposition")) != null) origx = Integer.parseInt(Scol);		
			if ((Scol=(String)param.get("yposition")) != null) origy = Integer.parseInt(Scol);
			if ((Scol=(String)param.get("controller")) != null) {
				control=Boolean.valueOf(Scol).booleanValue();
				// The check item is set to the opposite of the parameter; actionControl later
				// passes that item state to c.
				checkController.setState(!control);
			}
			if ((Scol=(String)param.get("autocontrol")) != null) {
				autocontrol=Boolean.valueOf(Scol).booleanValue();
				checkAutoControl.setState(autocontrol);
			}
			if ((Scol=(String)param.get("loop")) != null) {
				loop=Boolean.valueOf(Scol).booleanValue();
				checkLoop.setState(loop);
			}
			if ((Scol=(String)param.get("opaque")) != null) {
				opaque=Boolean.valueOf(Scol).booleanValue();
				checkOpaque.setState(opaque);
			}
			if ((Scol=(String)param.get("step")) != null) {
				// Uses the text after the first space, so "Point 12" gives 12; with no space the
				// whole value is parsed.
				etape=Integer.parseInt(Scol.substring(Scol.indexOf(" ")+1));
				checkEtape.setState(true);
			}
			
			if (c != null) c.initfig(fileabs,langue,origx,origy,control, autocontrol, loop, opaque, etape);
			
			if ( ((Scol=(String)param.get("trace")) != null) && (c != null) ) {
				c.changeTrace(Scol);
			}
			if ( ((Scol=(String)param.get("spring")) != null) && (c != null) ) {
				c.changeRessorts(Scol);
			}
			if (c != null) {
				// With no lang param langdefaut is "", which changeLangue cannot match to a
				// resource, so it falls back to English; marqueLangue then ticks the language
				// actually loaded, and each action call pushes its check item's state into c.
				actionLangue(langdefaut);
				marqueLangue(langue, true);
				actionAuto();
				actionControl();
				actionLoop();
				actionOpaque();
			}	
		} catch (Exception excep) {
			System.out.println(new StringBuffer(String.valueOf(param)).append("\n").append(excep).toString());	
			Toolkit.getDefaultToolkit().beep();			
		}
	}
	
	/**
	 * Reads the whole file in one go, sized by available(), so an empty file returns "" without a
	 * beep. Applets are first counted to size the arrays, then only those with "cabrijava" inside
	 * their own tag are kept, in page order. The first kept applet is applied straight away; any
	 * failure, including a kept applet without a file param, ends with a beep.
	 */
	private String ouvrirHTML(String file) {
		
		htmlfileabs=file;
		String fichier ="";
		try {
			DataInputStream inhtml = new DataInputStream(new FileInputStream(htmlfileabs));
			if (inhtml.available() != 0) {
					byte htm[] = new byte[inhtml.available()];
					inhtml.readFully(htm);
					inhtml.close();
					
					html = new String(htm,0,htm.length);

					htmlminus = html.toLowerCase();

					// Problem :
					// on ne peut savoir avant de recuperer tous les params
					// pour toutes les applets s'il y en a -1 CJ !
					
					int FoundItAt=0;
					int nbApp = 0, numApp=0;
					do {
						FoundItAt = htmlminus.indexOf("<applet",FoundItAt);
						if ( FoundItAt != -1) {
							nbApp++;
							// Skips past the match so the same tag is not counted twice.
							FoundItAt += 15;
						}
						
					} while (FoundItAt != -1);
					
					noms=new String[nbApp]; nomslong=new String[nbApp];
					parametres=new Hashtable[nbApp];
					// répertoire du fichier HTML
					String ch = ( htmlfileabs.lastIndexOf(filesep) != -1 )? 
						htmlfileabs.substring(0,htmlfileabs.lastIndexOf(filesep)) : htmlfileabs;
					
					if (nbApp != 0) {
						debapplet= new int[nbApp];
						finapplet = new int[nbApp];
						FoundItAt=0;
						do {
							debapplet[numApp] = htmlminus.indexOf("<applet",FoundItAt);
							finapplet[numApp] = htmlminus.indexOf("</applet",debapplet[numApp]);
							finapplet[numApp] = htmlminus.indexOf(">",finapplet[numApp]);
							// An applet counts as this viewer's only if "cabrijava" lies between
							// its start and its closing '>'; otherwise numApp does not advance and
							// the next applet reuses the same slots.
							int poscabri = htmlminus.indexOf("cabrijava",debapplet[numApp]);
							// tag chaque applet
							FoundItAt = finapplet[numApp]+15;
							if ( (debapplet[numApp] != -1) &&
								finapplet[numApp] != -1 && 
								poscabri>debapplet[numApp] && poscabri<finapplet[numApp]) {
								debtag = debapplet[numApp];
								endtag = finapplet[numApp];
								parametres[numApp] = recupParam();	// debtag et endtag utilisés par recupParam
								noms[numApp] = (String) parametres[numApp].get("file"); 
								// The page directory is joined with the file param as written:
								// "/w" with "figs/a.fig" gives "/w/figs/a.fig", and the bare name
								// "a.fig" is kept for the chooser.
								nomslong[numApp] = new StringBuffer(String.valueOf(ch)).append(filesep).append(noms[numApp]).toString();
								int i = noms[numApp].lastIndexOf(filesep);
								if (i != -1) noms[numApp] = noms[numApp].substring(i+1);
								numApp++;
							}

						} while (numApp < nbApp && debapplet[numApp] != -1);
						int choix=0;
						// With more than one kept applet a chooser is built; applet 0 is still
						// applied here, and choixApplet applies the one the chooser later reports.
						if (numApp>1) {
							// construire la première frame 
							Frame g  = f;		// soit on a une application, soit une applet
							if (g == null) g = (Frame) root;		// applet : il faut de toute façon un "root"
							AppletChoice fa = new AppletChoice(this,g,messages.getString("applet"),messages.getString("yes"),noms);
						} 
						fichier= nomslong[choix];
						this.file = noms[choix];
						fileabs = nomslong[choix];
						changeParam(parametres[choix]);
						
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
			}			
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
		}
		return fichier;
	}
	
	/**
	 * Applies the stored table of the applet the chooser reports, skipping it when its path is
	 * empty.
	 */
	public void choixApplet(AppletChoice choixap)  {
		// 		 appelle par fenetre appletchoice
		
		fileabs = nomslong[choixap.choix];
		file = noms[choixap.choix];
		debtag = debapplet[choixap.choix];
		endtag = finapplet[choixap.choix];
		if (!(fileabs.equals(""))) {
			changeParam(parametres[choixap.choix]);
			f.setTitle(file);
		}
		
	}
	
	/**
	 * The filter accepts only CabriJava.jar, and the loop reopens the dialog until that exact name
	 * is picked, which enforces it even where the filter is not applied. Cancelling leaves archive
	 * and modifprop unchanged.
	 */
	private void choisirArchive() {
		FileDialog fd = new FileDialog( (Frame) root,messages.getString("archivechoice"),FileDialog.LOAD);
		fd.setFile("*.jar");
		fd.setFilenameFilter(new FilenameFilter () {
			public boolean accept(File rep, String nom) {
				File f = new File(nom);
				return (f.getName().equals("CabriJava.jar"));		// no extension
			}
		} );
			
		
		// risque de ne pas etre en phase avec oS pour chemin
		
		fd.setResizable(true);
	
		String file = "";
		while (!(file.equals("CabriJava.jar"))) {
			fd.show();
			file=fd.getFile();	// get filename
			if (file == null) return;
		}
		modifprop = true;	// sauver cette modif
		archive = fd.getDirectory();

	}
	
	/**
	 * Needs an open figure and an archive directory, asking for the latter if none is stored, and
	 * beeps or returns otherwise. Builds one APPLET tag from the current state, copies it to the
	 * clipboard when one is reachable, and writes it into a small page in the chosen directory.
	 */
	private void sauverBalise() {
		if ( (file == null) || (file.equals("")) ) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			// si pas d'archive ds prefs, risque d'erreur 
			if ( (archive == null) || (archive.equals("")) )  {
				// demander le nom de l'archive dans la page html
				choisirArchive();
			}
			if ( ( (archive == null) || archive.equals("") ))
				return; else 
			{			
		
				String html = "",nom="";
				
				String ls = System.getProperty("line.separator");
		
				String valcol="", valborder="";
				Clipboard presse=null;
				try {
					presse = getToolkit().getSystemClipboard();
				} catch (SecurityException ex) {
					presse = null;
				}
				
				// Spaces become underscores and the extension is dropped; "my figure.fig" gives
				// "my_figur.htm" on Windows and "my_figure.html" elsewhere.
				String figure = file.replace(' ','_');
				int i = figure.lastIndexOf(".");
				if (i != -1) 	figure = figure.substring(0,i);
				
				if (figure.length() > 8 && ( (OS.indexOf("Win")) != -1) ) figure = figure.substring(0,8);
				// pas de contrôle pour Unix
				nom = new StringBuffer(String.valueOf(figure)).append(".htm").toString();
				if ( (OS.indexOf("Win")) == -1) nom = new StringBuffer(String.valueOf(nom)).append("l").toString();
			
				// OR-ing in 0xFF000000 forces eight hex digits so leading zero bytes survive:
				// bgcolor 0x0000FF gives "ff0000ff", then "0000FF".
				valcol = Integer.toHexString(bgcolor|0xFF000000);
				if (valcol.length() == 8) valcol=valcol.substring(2,8);
				valcol=valcol.toUpperCase();
				
				valborder = Integer.toHexString(bordercolor|0xFF000000);
				if (valborder.length() == 8) valborder=valborder.substring(2,8);
				valborder=valborder.toUpperCase();
				// The written size is the stored size minus the scrollbar thicknesses.
				int i1=largeur-vs.getPreferredSize().width;
				int i2=hauteur-hs.getPreferredSize().height;
				String w = Integer.toString(i1);
				String h = Integer.toString(i2);
				String b = Integer.toString(border);
				
				FileDialog fd = new FileDialog((Frame) root,messages.getString("saveHTML"),FileDialog.SAVE);
				fd.setFile(nom);
				fd.setResizable(true);
				fd.show();
					
				if (fd.getFile() == null) return;
				
				// Figure, image and archive paths are made relative to the directory chosen for
				// the page.
				String figuredir=referenceRelative(fileabs,fd.getDirectory());
				String imagedir = ( (!imageabs.equals("")) ?	referenceRelative(imageabs,fd.getDirectory()) : "");
				String archivedir=referenceRelative(archive,fd.getDirectory());
				// UNIX ne supporte pas le nom court
				html = new StringBuffer("<APPLET CODE=\"CabriJava.class\" WIDTH=\"").append(w).append("\" HEIGHT=\"").append(h).append("\" ALIGN=bottom ARCHIVE=\"CabriJava.jar\"").toString();
				if (!archivedir.equals("")) html = new StringBuffer(String.valueOf(html)).append(" CODEBASE=\"").append(archivedir).append("\"").toString();
				html = new StringBuffer(String.valueOf(html)).append(">").append(ls).append("\t<PARAM NAME=file VALUE=\"").append(figuredir).append("\">").append(ls).append("\t<PARAM NAME=lang VALUE=\"").append(langue).append("\">").append(ls).append("\t<PARAM NAME=border VALUE=\"").append(b).append("\">").append(ls).append("\t<PARAM NAME=bordercolor VALUE=\"#").append(valborder).append("\">").append(ls).toString();
				
				// Only one of background and bgcolor is written; an image takes precedence.
				if ( (image != null) && (!image.equals("")) )	html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=background VALUE=\"").append(imagedir).append("\">").append(ls).toString();
				else html  = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=bgcolor VALUE=\"#").append(valcol).append("\">").append(ls).toString();
				
				if (c != null) {
					if (c.opaque) html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=opaque VALUE=\"true\">").append(ls).toString();
					if (c.affoutils) html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=autocontrol VALUE=\"true\">").append(ls).toString();
					if (c.controller != true) html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=controller VALUE=\"false\">").append(ls).toString();
					// Each spring is written as the element's type and its 1-based position in
					// c.liste; elements other than points add a "pos" from deb, and every spring
					// adds a "size" of fin minus deb. All offsets are scaled by 10/c.coeff2 and
					// truncated, so with a coeff2 of 2 an offset of 15 is written as 75.
					if (c.listeRessort.size()>0) {
						String Sressort="";
						for (int j=0; j<c.listeRessort.size(); j++) {
							G_Ressort Ressort = (G_Ressort) c.listeRessort.elementAt(j);
							G_Element ref=Ressort.elem;
							Sressort = new StringBuffer(String.valueOf(Sressort)).append(ref.type).append(" ").append(c.liste.indexOf(ref)+1).toString();
							if (!(ref instanceof G_Point)) {
								Sressort = new StringBuffer(String.valueOf(Sressort)).append(" pos ").append((int)(Ressort.deb.x*10/c.coeff2)).append(",").append((int)(Ressort.deb.y*10/c.coeff2)).toString();
							}
							Sressort = new StringBuffer(String.valueOf(Sressort)).append(" size ").append((int)((Ressort.fin.x-Ressort.deb.x)*10/c.coeff2)).append(",").append((int)((Ressort.fin.y-Ressort.deb.y)*10/c.coeff2)).append(" ").toString();
						}
						html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=spring VALUE=\"").append(Sressort).append("\">").append(ls).toString();
					}
					String strace="";
					// Elements flagged indelebile are listed as type and 1-based index, separated
					// by spaces.
					for (int j=0; j<c.liste.size(); j++) {
						G_Element fig = (G_Element) c.liste.elementAt(j);
						if (fig.indelebile) strace = new StringBuffer(String.valueOf(strace)).append(fig.type).append(" ").append(c.liste.indexOf(fig)+1).append(" ").toString();
					}
					if (!(strace.equals("")) ) html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=trace VALUE=\"").append(strace).append("\">").append(ls).toString();
					// choixetape counts visible elements from 1, so it picks listvis element
					// choixetape-1 and writes that element's type and its index in c.liste.
					if (choixetape != -1) {
						String valetape = "";
						G_Element ref=(G_Element) c.listvis.elementAt(choixetape-1);
						valetape=new StringBuffer(String.valueOf(ref.type)).append(" ").append(c.liste.indexOf(ref)+1).toString();
						html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=step VALUE=\"").append(valetape).append("\">").append(ls).toString();	
					}
					if (origx != 0) html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=xposition VALUE=\"").append(origx).append("\">").append(ls).toString();
					if (origy != 0) html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=yposition VALUE=\"").append(origy).append("\">").append(ls).toString();
					// loop=true is written only when c.hit equals 1.
					if (c.hit == 1) {
						html = new StringBuffer(String.valueOf(html)).append("\t<PARAM NAME=loop VALUE=\"true\">").append(ls).toString();	
					}
				}
				html = new StringBuffer(String.valueOf(html)).append("</APPLET>").append(ls).toString();
				
				// On Windows any backslash left in the tag becomes a slash.
				if ( (OS.indexOf("Win")) !=-1) {
					html = html.replace('\\','/');
				}
				if (presse != null) {
					
					StringSelection selhtml = new StringSelection(html);
					presse.setContents(selhtml,selhtml);
				}
				
				// A write failure is only printed; the clipboard copy has already been made.
				try {				
			 		PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(new StringBuffer(String.valueOf(fd.getDirectory())).append(fd.getFile()).toString())));
					out.print(new StringBuffer("<HTML>").append(ls).append("<HEAD>").append(ls).append("\t<TITLE>Cabri Java Applet</TITLE>").append(ls).append("</HEAD>").append(ls).append("<BODY BGCOLOR=\"#FFFFFF\">").toString());
					out.print(new StringBuffer("<H2 ALIGN=center><FONT SIZE=+4>CabriJava</FONT></H2>").append(ls).append("<P ALIGN=center>").toString());
					out.print(new StringBuffer(String.valueOf(html)).append("<BR><B>Figure </B><TT>").append(file).append("</TT>").append(ls).toString());
					out.print(new StringBuffer("<P ALIGN=right><FONT SIZE=-1><B>Applet created by </B><A HREF=\"http://www.geometry-viewer.example/java\"><B>CabriJava</B></A></FONT>").append(ls).toString());
					out.print(new StringBuffer("</BODY>").append(ls).append("</HTML>").append(ls).toString());
					out.close();
			    } catch (Exception ex) {
					System.out.println(new StringBuffer("Error writing HTML file : ").append(ex).toString());
					}
				
			}
		}
		
	}
	
	public void actionOuvrir() {
		ouvrirFigure();
	}
	public void actionEnregistrer() {
		sauverBalise();
	}
	
	public void actionArchive() {
		choisirArchive();
	}
	
	public void actionSauverPref() {
		saveParameters();
		modifprop=false;
	}
	
	/**
	 * The confirmation dialog is created only when preferences changed; the hide, destroy and exit
	 * steps follow it in sequence.
	 */
	public static void actionQuitter() {
		if (modifprop)
			new ConfirmQuit(f,messages.getString("save"),messages.getString("quit"),messages.getString("yes"));
		f.hide();
		if (c != null) c.destroy();
		f.dispose();
		System.exit(0);
	}
	
	/**
	 * DialogCouleur is modal and calls show() in its constructor, so d.choisie is final when the
	 * constructor returns. It starts white and only mouse movement changes it, so closing the
	 * dialog without moving over it picks white.
	 */
	public void actionCouleur() {
		// DialogCouleur se place au milieu de "Application" parent ,bloquante
		DialogCouleur d = new DialogCouleur(this,f,messages.getString("backcolorchoice"),imagePalette,bgcolor);
		bgcolor=d.choisie.getRGB();
		modifprop=true;
		if (c != null) {
			c.bgcol = d.choisie;
			// Resizing c to its own current size follows each colour, image and thickness change.
			c.resize(c.dim);
		}
	}
	
	/**
	 * Cancelling clears the background; that counts as a preference change only when an image name
	 * was held before.
	 */
	public void actionImage() {
		FileDialog fd = new FileDialog((Frame) root,messages.getString("imagechoice"),FileDialog.LOAD);
		
		fd.setResizable(true);
	
		fd.show();
		String basename = image;
		image=fd.getFile();	// get filename
		System.out.println(image);
		if (image == null) {
			imageabs = ""; if (basename != null) modifprop = true;
		}
		else {
			imageabs=new StringBuffer(String.valueOf(fd.getDirectory())).append(image).toString();
			modifprop = true;
		}
		if (c != null) {
			c.changeImageFond(imageabs);
			c.resize(c.dim);
		}
	}
	
	public void actionCouleurBord() {
		// DialogCouleur se place au milieu de "Application" parent 
		DialogCouleur d = new DialogCouleur(this,f,messages.getString("bordercolorchoice"),imagePalette,bordercolor);
		bordercolor=d.choisie.getRGB();
		modifprop=true;
		if (c != null) {
			c.bordcol = d.choisie;
			c.resize(c.dim);
		}
	}
	
	/**
	 * Modes 5, 6 and 7 tick drag, trace and springs in turn; any other value, such as 0, clears
	 * all three.
	 */
	public void modifCheckMenu(int mode) {
		checkDeplacer.setState(mode==5);
		checkTraces.setState(mode==6);
		checkRessorts.setState(mode==7);
	}
	
	/**
	 * Toggles c.hit between this mode and 0, replacing any other mode.
	 */
	public void actionDeplacerFigure() { 
		if (c != null) {
			if (c.hit != 5) c.hit=5; else c.hit=0;
			modifCheckMenu(c.hit);
		}		
	}
	
		
	public void actionChoisirTraces() { 
		if (c != null) {
			if (c.hit != 6) c.hit=6; else c.hit=0;
			modifCheckMenu(c.hit);
		}		
	}

	
	
	/**
	 * Entering spring mode also starts the animation and places the springs; leaving it only
	 * resets c.hit to 0.
	 */
	public void actionPlacerRessorts() { 
		if (c != null) {
			if (c.hit != 7) {
				c.hit=7;
				c.departAnim();
				c.placerRessorts();
			} 
			else c.hit=0;
			modifCheckMenu(c.hit);
		}
	}

	
	
	/**
	 * Reads the item state, already toggled by AWT on a click or set by changeParam, and pushes it
	 * into c.
	 */
	public void actionOpaque() { 
		if (c != null) {
			boolean state = checkOpaque.getState();
			c.changeOpaque(state);
			checkOpaque.setState(state);
		}		
	}


	public void actionAuto() { 
		if (c != null) {
			boolean state = checkAutoControl.getState();
			c.changeAuto(state);
			checkAutoControl.setState(state);
		}		
	}

	
	
	/**
	 * A ticked controller item disables and clears autocontrol.
	 */
	public void actionControl() { 
		if (c != null) {
			boolean state=checkController.getState();
			checkAutoControl.setEnabled(!state);
			c.changeControl(state);
			checkController.setState(state);
			if (state) checkAutoControl.setState(false);
		}		
	}	

	
	
	public void actionLoop() { 
		if (c != null) {
			boolean state = checkLoop.getState();
			c.changeLoop(state);
			checkLoop.setState(state);
		}		
	}

	
	
	/**
	 * When c.dervis equals the number of visible elements there is nothing to choose; the choice
	 * is cleared with a beep. Otherwise c.dervis becomes the step that sauverBalise writes.
	 */
	public void actionChoisirEtape() { 
		if (c != null) {
			// action à l'étape suivante (après la derniere)
			if ( c.dervis==c.listvis.size()) {
				checkEtape.setState(false);
				choixetape = -1;
				Toolkit.getDefaultToolkit().beep();
			} else {
				checkEtape.setState(true);
				choixetape = c.dervis;
			}
		}		
	}
	
	public void actionAbout() {
		AboutBox a = new AboutBox(f); 
	}
	
	
	
	/**
	 * Falls back to the base English bundle when the requested resource is missing. Labels are set
	 * by menu position, so these positions must match the order built in init. The menus are then
	 * moved onto the bar the frame is not showing, and that bar is installed. A missing key stops
	 * the relabelling and the bar swap; c is still told the requested code.
	 */
	private void changeLangue(String langu) {
		Locale l=new Locale(langu,"","");
		try {
			String sep = "";
			if (!langu.equals("en")) sep = new StringBuffer("_").append(l.toString()).toString();
			String filepropname = new StringBuffer("languages").append(sep).append(".properties").toString();
			InputStream fileprop = getClass().getResourceAsStream(filepropname);
			if ( fileprop == null ) {
				System.out.println(new StringBuffer("languages_").append(l).append(".properties not found in jar archive : default english language used").toString());
				fileprop = getClass().getResourceAsStream("languages.properties");
				langue = "en";
			}else langue = langu;
			messages = new PropertyResourceBundle (fileprop);
			fileprop.close();
		
			// mise à jour du menu
			MenuBar nouveaumenu;
			if ( ((Frame) root).getMenuBar() == barreDeMenus) nouveaumenu = barreDeMenus2; else nouveaumenu = barreDeMenus;
			menuFichier.getItem(0).setLabel(messages.getString("open"));
			menuFichier.getItem(1).setLabel(messages.getString("enreg"));
			menuFichier.getItem(3).setLabel(messages.getString("archive"));
			menuFichier.getItem(4).setLabel(messages.getString("save"));
			menuFichier.getItem(6).setLabel(messages.getString("quit"));
			menuFichier.setLabel(messages.getString("file"));
			
			menuEditer.getItem(0).setLabel(messages.getString("backcolor"));
			menuEditer.getItem(1).setLabel(messages.getString("backimage"));
			menuEditer.getItem(3).setLabel(messages.getString("bordercolor"));
			menuEditer.getItem(4).setLabel(messages.getString("borderthick"));
			
			menuEditer.getItem(6).setLabel(messages.getString("drag"));
			menuEditer.getItem(7).setLabel(messages.getString("trace"));
			menuEditer.getItem(8).setLabel(messages.getString("spring"));
			
			menuEditer.getItem(10).setLabel(messages.getString("langages") );
			menuEditer.getItem(11).setLabel(messages.getString("opaque"));
			menuEditer.getItem(12).setLabel(messages.getString("autocontrol"));
			menuEditer.getItem(13).setLabel(messages.getString("controller"));
			menuEditer.getItem(14).setLabel(messages.getString("animation"));
			menuEditer.getItem(15).setLabel(messages.getString("choice"));
			menuEditer.setLabel(messages.getString("edit"));
			menuEditer.getItem(17).setLabel(new StringBuffer(String.valueOf(messages.getString("about"))).append(" CabriReader").toString() );
			nouveaumenu.add(menuFichier);
			nouveaumenu.add(menuEditer);
			
			((Frame) root).setMenuBar(nouveaumenu);
	
		} catch (Exception ex) {
			System.out.println(new StringBuffer("error in changing language : ").append(ex).toString());
		}
		if (c != null) c.changeLangue(langu);
		
	}
	
	/**
	 * Codes not found in langues are ignored.
	 */
	private void marqueLangue(String lang, boolean valeur) {
		int indiceMarque = langues.indexOf(lang);
		if (indiceMarque >= 0)
			checkMenuLangues[indiceMarque/2].setState(valeur);
	}
	
	/**
	 * Unticks the current language first; the new item's tick comes from AWT on a click, or from
	 * marqueLangue in changeParam.
	 */
	public void actionLangue(String lang) {
		marqueLangue(langue,false);
		modifprop = true;
		changeLangue(lang);
	}
	
	/**
	 * Values outside 0..5 are ignored.
	 */
	private void marqueEpais(int val, boolean valeur) {
		if ( (val >= 0) && (val < nbEpaisseur) )
			checkMenuEpais[val].setState(valeur);
	}
	
	/**
	 * The label is the digit itself; a non-digit would throw from parseInt before border,
	 * modifprop or c change.
	 */
	public void actionEpaisseur(String val) {
		marqueEpais(border,false);
		border = 0;
		border = Integer.parseInt(val);
		modifprop = true;
		if (c != null) {
			c.border = border;
			c.resize(c.dim);
		}
	}
		
	public void componentResized(ComponentEvent e) {
		
		Dimension d = e.getComponent().getSize();
		// The figure area is the applet minus the scrollbars; it is kept while the applet, being
		// packed, is not larger than them.
		Dimension aire = new Dimension(d.width-vs.getPreferredSize().width,d.height-hs.getPreferredSize().height);
		// For example, with 16-pixel scrollbars a 672x512 applet leaves a 656x496 figure area.
		if (c != null && aire.width > 0 && aire.height > 0) c.resize(aire);
	}
	
	public void componentMoved(ComponentEvent e) {}
	
	public void componentShown(ComponentEvent e) {}
	
	public void componentHidden(ComponentEvent e) {}
	
	/**
	 * The origin moves by the old value minus the new one: moving the vertical bar from 50 to 60
	 * shifts origy and c.origy by -10 and stores 60. The vertical bar drives y and the horizontal
	 * bar drives x.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		Scrollbar elem = (Scrollbar) e.getAdjustable();
		
		int val = e.getValue();

		if (elem.equals(vs)) {
			c.origy += valy-val;
			origy += valy-val;
			valy = val;
		} else {
			c.origx += valx-val;
			origx += valx-val;
			valx = val;
		}
		
		c.recalcConiques();
		c.repaint();
	}

	/**
	 * The first digit picks the menu (1 File, 2 Edit) and the rest is the item position; unlisted
	 * numbers do nothing, and a non-numeric command is printed as an error.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			switch (Integer.parseInt(e.getActionCommand())) {
			
				case 10: actionOuvrir();
					break;
					
				case 11: actionEnregistrer();
					break;
					
				case 13: actionArchive();
					break;
				
				case 14: actionSauverPref(); 
					break;

				case 16: actionQuitter(); 
					break;

				case 20: actionCouleur(); 
					break;
	
				case 21: actionImage(); 
					break;
		
				case 23: actionCouleurBord(); 
					break;
					
				case 217: actionAbout();
					break;
				
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer(String.valueOf(ex)).append(" Error in command number :").append(e.getActionCommand()).toString());
		}
	}

	/**
	 * The item is the label text: a leading digit means a thickness item. Otherwise it is compared
	 * with the current translated labels, so these labels must differ from each other and from
	 * every language code, and any label that matches none is taken as a language code.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		String nom = (String) e.getItem();
		
		if (Character.isDigit(nom.charAt(0))) // different checkmenu group (border thickness)
			actionEpaisseur(nom);
		else {
			String deplacer, traces, ressorts, opaque, auto, control, loop, etape;
			deplacer = checkDeplacer.getLabel();
			traces = checkTraces.getLabel();
			ressorts = checkRessorts.getLabel();
			opaque = checkOpaque.getLabel();
			auto = checkAutoControl.getLabel();
			control = checkController.getLabel();
			loop = checkLoop.getLabel();
			etape = checkEtape.getLabel();
			if (nom.equals(deplacer)) actionDeplacerFigure();
			else if (nom.equals(traces)) actionChoisirTraces();
			else if (nom.equals(ressorts)) actionPlacerRessorts();
			else if (nom.equals(opaque)) actionOpaque();
			else if (nom.equals(auto)) actionAuto();
			else if (nom.equals(control)) actionControl();
			else if (nom.equals(loop)) actionLoop();
			else if (nom.equals(etape)) actionChoisirEtape();
			else  // language
				actionLangue(nom);
		}

	}



	
	/**
	 * Settings must be loaded before the applet starts, since init reads the sizes, border,
	 * colours and properties. On Windows c is then resized to the frame minus the scrollbars and
	 * fixed margins, and closing the window goes through actionQuitter.
	 */
	public static void main(String[] args) {
		
		

		// get parameters from file
		getParameters();
		f = AppletFrame.startApplet("CabriReader","",new Dimension(largeur,hauteur));
		// In the frame
		if ( f!=null) {
			f.setTitle(file);
			if ((OS.indexOf("Win")) != -1) c.resize(new Dimension(f.getSize().width-vs.getPreferredSize().width-8,f.getSize().height-hs.getPreferredSize().height-46));
			f.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if (f != null) actionQuitter();
				}
			});	
		}
	}
	
	/** Boîte écouteuse de souris DialogCouleur ,
		renvoie la couleur sur laquelle est cliquée la souris
	*/
	static class DialogCouleur extends Dialog implements MouseListener,MouseMotionListener {
		private final CabriReader owner;
		Color choisie;
		int ligne,colonne;
		static final int largcote=260,hautcote=178;
		Image imagePalette;
		Insets insets;	// internal border of this dialog
		
		public DialogCouleur(CabriReader apl,Frame f, String titre, Image img, int col) {
			super(f,titre,true);
			
			owner=apl;
			choisie= new Color(255,255,255);
			ligne=0; colonne=0;
			insets = null;
			
			imagePalette=img;
			
			setSize(largcote,hautcote);
			Dimension d=f.getSize();
			Point pos=f.getLocationOnScreen();

			int left=pos.x+(d.width-largcote)/2;
			int top=pos.y+(d.height-hautcote)/2;

			// On ne s'occupe pas des couleurs systèmes .
			int r=(col >> 16) & 0x000000FF,g=(col >> 8) & 0x000000FF,b= col& 0x000000FF;
			
			// Initialiser ligne & colonne en fonction de r,g,b
			ligne = 10 - 2*(r/51);
			if (g/51<3) ligne++;
			colonne = 4*3 - (g/51%3)*6 + 5 - (b/51);

			setResizable(false);
			addMouseListener(this);
			addMouseMotionListener(this);
		
			setLocation(left,top);
			addWindowListener(new DialogCouleurWindowListener(this));
			// dialogue modal : show() bloque jusqu'à la fermeture
			show();
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					hide();
					dispose();
				}
			});
			
		}
		
		// override update (méthode de Component)
		public void update(Graphics g) {
			paint(g);			
		}

		
		// redéfinition paint composante
		public void paint(Graphics g) {
			if (imagePalette != null) {
				// Insets are only known once the dialog is shown, so the size is fitted around the
				// palette here.
				insets=insets();
		
				setSize(largcote+insets.left+insets.right, 
				        hautcote+insets.top+insets.bottom);
		
				g.drawImage(imagePalette, insets.left, insets.top, this);
				}
			g.setColor(Color.black);
			
			// mise en focus de case
			g.drawRect(insets.left+(colonne)*14+4, insets.top+ligne*14+4, 13, 13);
		}
	
		public void mouseClicked(MouseEvent e) { 
			dispose();
		}
	
		public void mousePressed(MouseEvent e) {}

		public void mouseReleased(MouseEvent e) {}

		public void mouseEntered(MouseEvent e) {}

		public void mouseExited(MouseEvent e) {}

		public void mouseDragged(MouseEvent e) {}

		
		/**
		 * Cells sit on a 14-pixel pitch from offset 5, 18 per row, clamped to the last row and
		 * column. Pointer (33,19) inside the border gives column 2, row 1, index 20, which is red
		 * 255, green 102, blue 153, matching the square drawn at that position in init.
		 */
		public void mouseMoved(MouseEvent e) { 
			int r,g,b;
			Point p=e.getPoint();
			p.x -= insets.left;
			p.y -= insets.top;
			
			colonne= Math.min((p.x-5)/14,17);
			ligne = Math.min((p.y-5)/14,11);
			// case de la palette sous la souris : 18 cases par ligne
			int i = ligne*18+Math.min(colonne,17);
			r=255-(i/36%6)*51;
			g=255-(i/6%6)*51;
			b=255-(i%6)*51;
			choisie = new Color(r,g,b);
			repaint();
		}	
	} // fin DialogCouleur
	
}
