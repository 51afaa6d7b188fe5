/*
 * Builds geometric figure elements from one parsed description record. construction turns a
 * numeric type code into a call to a builder, which reads constit and returns a G_Element, or null
 * when the code is unsupported or an exception is caught. In constit, the first cn entries are
 * Integer ranks into figure.liste and later entries are String fields such as coordinates.
 * creerElement takes a built element, applies the stored colour, thickness, visibility and pin
 * flags, adds it to figure.liste, stores its type, constituents and mdC in the figure's parallel
 * lists, links dependencies, and reads a label when nomme is set. Text, number, property and table
 * builders read more lines through figure.lireLigne and decode them with lireTexte, lectureStyle,
 * lireNombre and codeFormule. These readers share the scratch fields mot, ligne, st, label,
 * styles, posx and posy, so each one depends on what the previous reader left there.
 */
import java.awt.Color;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class Item {

  /**
   * Owning figure, set by the constructor; it supplies the element list, the dependency lists,
   * line reading, coordinate conversion, installed fonts, OS name, locale and message display.
   */
  CabriJava    figure;

  /**
   * Element type name such as "Line", "Seg", "Vec", "Locus", "PReg", "Formula", "Lgth" or "Area";
   * builders compare it with equals, while creerElement also tests it as a substring of types.
   */
  String       typelem;
  Color        couleur = Color.black;
  Color        couleurFond = Color.white;
  /**
   * List of G_Style rebuilt by each lectureStyle call; it stays null until the first call, and
   * builders that read no style line keep whatever an earlier call left here.
   */
  Vector       styles=null;
  /**
   * Only the low four bits reach fixeTypeGra; any non-zero value also makes creerElement apply
   * couleurFond as the fill.
   */
  int          typegraf;
  int          epaisseur;
  /**
   * Number of decimal places for value display; lireNombre derives it from the separator position
   * in the read text and constructionNombre copies it into the G_Texte.
   */
  int          nbd;
  /**
   * Unit text cut from and appended to displayed values; the value "WU" turns both off.
   */
  String       unite;
  String       label;
  int          text=0;
  boolean      visible=true;
  boolean      punaise=false;
  boolean      attache=false;
  /**
   * cn counts the leading Integer ranks in constit; vn is the sample count passed to a locus, and
   * a value of 3 turns a linked text into a number display.
   */
  int          cn,vn;
  int          elemfinal;
  /**
   * Packed mode code read differently by each builder: side indices in the low seven bits or in
   * bits 8 to 14, axis numbers taken modulo 3, locus flags in bits 14 and 15; several builders
   * rewrite it in place, and creerElement stores the field's current value.
   */
  long         mdC;
  /**
   * Constituent record: cn Integer ranks into figure.liste, then String fields that each builder
   * reads in a fixed order with its own index k0.
   */
  Vector       constit;
  /**
   * Label position; lectureParamtresTexte rewrites it into a screen offset from the element's
   * anchor.
   */
  double       posx=0.0;
  double       posy=0.0;
  /**
   * Label height and width handed to the G_Texte created for a named element.
   */
  int          haut;
  int          larg;
  /**
   * When true, creerElement reads a label style line for points, lines and circles after the
   * element has been computed.
   */
  boolean      nomme=false;
  /**
   * Builders treat the figure as being in macro mode only when a macro is present and this flag is
   * false, so final macro elements read their fields like ordinary ones.
   */
  boolean      estFinal=false;

  /**
   * Element number used only in error messages.
   */
  double       numelem;

  /**
   * Formula text that codeFormule re-encodes when a formula value is built in macro mode.
   */
  String       formule;
  /**
   * Tokenizer, current token and current file line shared by the readers; lectureStyle also passes
   * its tokenizer on to figure.st.
   */
  StringTokenizer st;
  String       mot="";
  String       ligne="";

  final static int    Perp=0,Par=1,IsOn=2,Equi=3,Col=4;

  /**
   * Width scale for text boxes, skipped for Cabri Mac files on Mac OS; a width of 50 becomes 60.
   */
  final static double marge=1.2;
  final static double max=100.;	
	  
  /**
   * creerElement keeps reverse dependency links for any type name found here with indexOf, so a
   * name matches wherever it occurs inside this string.
   */
  final static String types ="LineVecSegRayParPerpMidTrPolCirArcInvSymBissPBissAnglePRegPolRegConAxes";
  /**
   * codeFormule uses the position of a name's first occurrence here to pick a one-letter opcode,
   * and uses containment to tell function names apart from numbers written with e or E.
   */
  final static String fonctions="sincostansqrsqrtlnlog10absarcsinarccosarctanexprandomraclg10minmaxasinacosatanfloorceilingroundsinhshcoshtanhchthargshargchargtharcsharccharcsinharccoshasinhacosh\u221asignearctharctanhatanh";
  /**
   * The array index is the unit code passed to conversion. codeFormule takes the first entry
   * found, so longer suffixes come before their tails: "5km2" matches "km2" at index 0 and leaves
   * "5", whereas matching "m2" first would have left "5k".
   */
  final static String[] unites={"km2","mm2","cm2","m2","mm","cm","km",
					  "inch2","feet2","foot2","mile2",
					  "inch","feet","foot","miles2","mile",
					  "m","\u00b0","deg","gr","rd"};
	  
  public Item(CabriJava figure) {
	this.figure=figure;
  }
  	  
  /**
   * Looks up the shared palette CabriJava.couls for codes 0 to 40; an out-of-range code shows a
   * message and yields black, so parsing can go on.
   */
  private  Color couleurnum(int couleur) {
	Color coul=Color.black;
	if ((couleur<0)||(couleur>40)) {
      figure.message("Color code "+couleur+" not supported",1,
			"Illegal color");
	} else {
	  coul=CabriJava.couls[couleur]; 	
	}    
	return coul; 	
  }	
  	
  /**
   * Parses a style line into styles, one G_Style per group of tokens. Each group starts with a
   * label index that is stored in the previous group's style, so the first group's index is read
   * and dropped; an index at or past the label length becomes -1. Font name, size, colour and face
   * follow in fixed positions, each value preceded by a key token that is skipped.
   */
  private  void lectureStyle(String ch) {
	String ch5;
	boolean trouve,codage;
	int  i;
	G_Style style=null,style0=null;
		
	st=new StringTokenizer(ch," :,");
	styles=new Vector();
	while (st.hasMoreTokens()) {
      style0=new G_Style();
      // indicelabel
      mot=st.nextToken();
      // The second token is the index; style still refers to the G_Style finished in the previous
      // pass of the loop.
      mot=st.nextToken();
	  if (style!=null) {
		style.indexlabel=Integer.parseInt(mot);
		if (style.indexlabel>=label.length())
		  style.indexlabel=-1;
	  }  
      // police de caractere
      style0.fontlabel=st.nextToken(",");   //'"'+name+'"'
      // Drops the first character, which is left over in front of the name after the delimiter
      // switch.
      style0.fontlabel=style0.fontlabel.substring(1);
	  // With Tahoma on Mac OS, superscript two and three in the label become plain digits.
	  if ((style0.fontlabel.equals("Tahoma"))&&(figure.OS.indexOf("Mac")>-1)) {
		label=label.replace('\u00b2','2');
		label=label.replace('\u00b3','3');
	  }  
	  // Font resolution in three steps: exact name among figure.fonts, then the first installed
	  // font containing the first word of the name, then a logical Java font chosen by a fragment
	  // of the name.
	  trouve=false;
	  for (i=0;i<figure.fonts.length;i++) {
		if (figure.fonts[i].equals(style0.fontlabel)) {
		  trouve=true;
		  break;  
		}  
	  }
	  if (!trouve) {
		// cherche une police de caracteres de la meme famille  
        	ch5=new StringTokenizer(style0.fontlabel," ").nextToken();
		for (i=0;i<figure.fonts.length;i++) {
		  if (figure.fonts[i].indexOf(ch5)>-1) {
		    style0.fontlabel=figure.fonts[i];
			trouve=true;
			break;
		  }  
		}
	  }	  
	  // codage marks a system font; it later forces size 12 and a face that depends on the
	  // platform.
	  codage=false;	
	  if (!trouve) {	  
        if (style0.fontlabel.indexOf("imes")!=-1)       // Times,TimesRoman
          style0.fontlabel="Serif";                 // Serif
        else if (style0.fontlabel.indexOf("ourier")!=-1) // Courier
          style0.fontlabel="Monospaced";            // Monospaced
        else if (style0.fontlabel.indexOf("elvetica")!=-1) // Helvetica
          style0.fontlabel="SansSerif";             // SansSerif
        else { 
		  // A system font maps to a platform font picked from figure.OS; any other unknown name
		  // falls back to SansSerif.
		  if (style0.fontlabel.indexOf("System")!=-1) { // police systeme
		    codage=true;
			if (figure.OS.indexOf("Mac")>-1) 
			  style0.fontlabel="Charcoal";         // police systeme sur macintosh
			else if (figure.OS.indexOf("Win")>-1)
			  style0.fontlabel="System";           // police systeme sur Windows
			else  
			  style0.fontlabel="SansSerif";        // sur autres plates-formes
		  } else  
		      style0.fontlabel="SansSerif";
		}  
	  }	 
      // taille de caractere
      mot=st.nextToken(" ,:\"");
      // From here tokens are split on space, comma, colon and quote, and this delimiter set stays
      // in force for the following groups.
      mot=st.nextToken(" ,:\"");
      style0.sizefontlabel=Integer.parseInt(mot);
      // couleur
      mot=st.nextToken(" ,:\"");
      mot=st.nextToken(" ,:\"");
	  // The colour code goes through couleurnum, so an unknown code gives black plus a message
	  // instead of an exception.
	  style0.colorlabel=couleurnum(Integer.parseInt(mot));
      // type de caractere
      if ((style0.sizefontlabel==0)||(codage)) {
		// For size 0 or a system font, the face token is consumed but ignored: size becomes 12 and
		// face becomes 1 on Windows, 0 elsewhere.
		style0.sizefontlabel=12;
        mot=st.nextToken(" ,:\"");
        mot=st.nextToken(" ,:\"");
		if (figure.OS.indexOf("Win")>-1)			
		  style0.facelabel=1;
		else
          style0.facelabel=0;
	  } else {
		mot=st.nextToken(" ,:\"");
        mot=st.nextToken(" ,:\"");
        style0.facelabel=Integer.parseInt(mot);
	  }		  
	  styles.addElement(style0);
	  // Kept so that the label index at the start of the next group can be stored in this style.
	  style=style0;  
	}
	// Hands the tokenizer, with its delimiter set, to the figure, so later parsing there can go on
	// from where this method stopped.
	figure.st=st;	
  }

  /**
   * Reads the label style line for element, turns posx and posy into an offset from the anchor
   * (dx, dy) in screen pixels, then creates element.etiquette and positions it. In macro mode
   * other than "Val" the current figure line is reused instead of reading a new one. Any exception
   * is reported through figure.message and leaves the label unset.
   */
  private  void lectureParamtresTexte(G_Element element, double dx, double dy) {
	
	// ### Lecture de la chaine de style ###
    try {	    	
  	  if ((figure.macro!=null)&&(!figure.motdeb.equals("Val")))
  	    ligne=figure.ligne;
  	  else 
  	    ligne=figure.lireLigne();
	  lectureStyle(ligne);
	  // The negated comparisons also catch NaN and infinities, because any comparison with NaN is
	  // false; such anchors, and unusable elements, get the fixed offset (5, 1).
	  if ((!element.utilisable) || (!(Math.abs(dx)<10000000.)) || (!(Math.abs(dy)<10000000.))) {
	    posx=5.; posy=1.;
	  } else {
	    // Example: posx 10, anchor x 100, wcx 0 and drawing width 401 give 10 + 2 - 100 - 0 + 200
	    // = 112.
	    posx=(posx+2.-dx-figure.wcx+(figure.dim.width-1)/2);
	    posy=(posy-dy+figure.wcy+(figure.dim.height-1)/2);
	  }
	  // When neither figure.cabrimac nor figure.cabridos is set, the label colour read from the
	  // style line is replaced by the element's colour.
	  if ((!figure.cabrimac)&&(!figure.cabridos)&&(styles!=null)) {
	    G_Style style=(G_Style)styles.firstElement();
	    style.colorlabel=couleur;
	  }
	  element.etiquette=new G_Texte(element,label,styles,posx,posy,haut,larg);			   
      element.etiquette.figure= figure;		   
      // Only usable elements get posEtiq; the others keep the position passed to the G_Texte
      // constructor.
      if (element.utilisable) element.etiquette.posEtiq(posx,posy,element);		   
  	} catch (Exception e) {
      figure.message("Text label "+numelem+" not supported form\n ("+e+")",
              2,"Illegal text label");
    }
    return;
  }
  
  /**
   * Applies the stored attributes to a built element, registers it in the figure's parallel lists,
   * links dependencies, computes it and, if nomme is set, reads its label.
   */
  public  void creerElement(G_Element element) {
  	Vector listdep,listdep0;
  	Integer dep,dep1;
  	int i;
	int k,k0;
	    	   
  	element.fixeCouleurElem(couleur);
	// A fill colour is set only when typegraf is non-zero.
	if (typegraf!=0) 
  	  element.fixeRempli(couleurFond);
  	element.fixeEpaisseur(epaisseur);
  	// Only the low four bits are the graphic type; for example 0x13 gives 3.
  	element.fixeTypeGra(typegraf % 0x10);
  	element.visible=visible;
  	// A pinned element can no longer be dragged.
  	if (punaise) {
      element.punaise=true;
      element.deplacable=false;
  	}
	// In macro mode, the visible element whose rank equals the macro's main object rank takes the
	// macro's first object name when that name is not empty.
	if ((figure.macro!=null)&&(visible)&&
			(figure.derElemFinal==figure.rangObjetPrincipal)&&
			(!figure.macro.objet1.equals(""))) {
		element.nomspecial=true;
		element.premcree=figure.macro.objet1;
	}	
  	element.figure=figure;			   
  	// After these five additions the element's index is the same in figure.liste, listdep,
  	// listelem, listconst and listmdC; listdep.size()-1 below relies on this.
  	figure.liste.addElement(element);
  	listdep0=new Vector();
  	figure.listdep.addElement(listdep0);
	figure.listelem.addElement(typelem);
  	figure.listconst.addElement(constit);
  	figure.listmdC.addElement(new Long(mdC));
  	// For each constituent rank i, the new element's index is added to the dependants of element
  	// i.
  	for (k=0;k<cn;k++) {
      k0=0;  
      // k0 becomes 1 for "Locus", so constituent 0 of a locus gets no dependency link.
      if (typelem.equals("Locus")) k0++;	
      if (k<k0) continue; 	  
      i=((Integer)constit.elementAt(k)).intValue();
      
      // Mise a jour des dependances dans l'objet createur
      listdep=(Vector)figure.listdep.elementAt(i);
      // Index of the element just added, valid because listdep grew in step with liste.
      dep=new Integer(figure.listdep.size()-1);
      listdep.addElement(dep);
      figure.listdep.setElementAt(listdep,i);

      // Mise a jour des dependances des composants 
      if (types.indexOf(typelem)>=0) {
        // Reverse link for type names found in types: the new element also lists its constituents.
        // Example: a "Seg" added at index 7 with constituents [2, 5] leaves listdep[2] and
        // listdep[5] ending in 7 and listdep[7] equal to [2, 5].
        dep1=new Integer(i);
        listdep0.addElement(dep1);
        figure.listdep.setElementAt(listdep0,figure.listdep.size()-1);    
      }
    }
    
    // Calcul des elements composants et de l'element
  	element.miseAJour();

    // miseAJour has already run, so the anchor coordinates used here (x, y, a or centre) are
    // current; other element types get no label even when nomme is set.
    if (nomme) {
      if (element instanceof G_Point) {
        if (!typelem.equals("PReg")) {
 	      lectureParamtresTexte(element,((G_Point)element).x,((G_Point)element).y);
        } else {
          // A "PReg" point reads its label with a zero anchor and then turns the position into an
          // offset from the point by subtracting its coordinates.
          lectureParamtresTexte(element,0,0);
          ((G_Point)element).etiquette.posx=posx-((G_Point)element).x;
          ((G_Point)element).etiquette.posy=posy-((G_Point)element).y;
        }
      } else if (element instanceof G_Droite) {
        lectureParamtresTexte(element,((G_Droite)element).a.x,((G_Droite)element).a.y);
      } else if (element instanceof G_Cercle) {
        lectureParamtresTexte(element,((G_Cercle)element).centre.x,((G_Cercle)element).centre.y);
      }
  	}
  	
  }

  /**
   * Decodes a quoted text that may span several file lines, starting from ligne, whose opening
   * quote the callers have already removed. A doubled quote stands for one literal quote, and a
   * quote followed by # marks a value slot, stored as the pound sign. The text ends at a quote not
   * followed by #. On error a message is shown and the partial text is returned.
   */
  private String lireTexte() {
    // D\u00e9codage d'un texte
	int p;
	String ch;
	boolean multi;
    String res="";
	
	try {
	multi=true;
	// Pound signs already in the text are replaced (by L on the first line, by c on later lines),
	// so afterwards that character marks only value slots.
	ligne=ligne.replace('\u00a3','L');
	while (multi) {
	  // Each doubled quote becomes U+0178 so it is not taken for the closing quote; it is turned
	  // back into a quote at the end.
	  while (ligne.indexOf("\"\"")!=-1) {
	    p=ligne.indexOf("\"\"");
        ligne=ligne.substring(0,p)+"\u0178"+ligne.substring(p+2,ligne.length());
  	  }
  	  p=ligne.lastIndexOf("\"");
	  // The closing quote is the last quote on the line, unless the line is a lone quote or the
	  // quote is followed by #; the text before it is kept and the rest of the line is dropped.
	  if ((p!=-1)&&
	      ((p!=0)||(ligne.length()!=1))&&
		  ((ligne.length()<=p+1)||(!ligne.substring(p+1,p+2).equals("#")))) {
        res+=ligne.substring(0,p);
		multi=false;	  
	  } else {
		// A line holding only a quote ends the text; the newline added after the previous line
		// stays in the result.
		if ((p==0)&&(ligne.length()==1))
		  multi=false;	
		else {
		  // No closing quote: the whole line plus a newline is kept and reading goes on with the
		  // next file line.
		  res+=ligne+"\n";
		  ligne=figure.lireLigne();	
		  ligne=ligne.replace('\u00a3','c');  
		}  
	  }  
	}
	ch="";
	// Second pass over the remaining quotes. A quote followed by # becomes a slot: a"#b gives a£b.
	// Scanning resumes two characters after each quote, so the character after a quote is not
	// copied.
	p=res.indexOf("\"");
    while (p!=-1) {
      if (res.substring(p+1,p+2).equals("#")) {
        ch+=res.substring(0,p)+'\u00a3';
	  } else {
        ch+=res.substring(0,p+1);
  	  }
	  if (res.length()>p+1) 
  	    res=res.substring(p+2);
	  else res="";
	  p=res.indexOf("\"");
	}  
	res=ch+res;
	res=res.replace('\u0178','"');
	// When mdC is 2, a coordinate pair text "(£, £)" gets a semicolon separator in any language
	// but English, giving "(£; £)".
	if ((mdC==2)&&(res.equals("(\u00a3, \u00a3)"))&&
		(!figure.langue.equals("en"))) {
      res=res.replace(',',';');
	}  
	} catch (Exception e) {
      figure.message("Text not supported form\n ("+e+")",
              2,"Illegal element");
    }
	
	return res;
  }

  /**
   * Converts d from the unit at index type of unites into base units: lengths to centimetres,
   * areas to square centimetres, degrees and grades to radians. "rd" (index 20) and unlisted codes
   * return d unchanged. Example: 3 with type 6 (km) gives 300000.
   */
  static double conversion(double d, int type) {
	double val=d;	
	
	switch (type) {
	  case 0 :  // km2
		val=  val * 1E10 ;
	     break;
	  case 1 :	// mm2
		val=  val / 100. ;
		break;
	  case 2 :	// cm2
		break;
	  case 3 :	// m2
		val=  val * 10000. ;
		break;
      case 4 :	// mm	  
		val=  val / 10. ;
	    break;
	  case 5 :	// cm
	    break;
      case 6 :	// km	  
		val=  val * 100000. ;
	    break;
	  case 7 :	// inch2
		val=  val * 6.4516 ;
	    break;
	  case 8 :	// feet2
	  case 9 :	// foot2
		val=  val * 929.0304 ;
	    break;
      case 10 : // mile2
      case 14 : // miles2
		val=  val * 2.5899752356E10 ;
	    break;
      case 11 : // inch	  
		val=  val * 2.54 ;
	    break;
 	  case 12 : // feet
	  case 13 : // foot
		val=  val * 30.48 ;
	    break;
      case 15 : // mile	  
		val=  val * 160934. ;
	  	break;
      case 16 : // m	
		val=  val * 100. ;
		break;
      case 17 : // \u00b0		
      case 18 : // deg		
		val=val*Math.PI/180;
		break;
	  // Example: 100 grades give 100 × π / 200 = π / 2.
	  case 19 : // grades
		val=val*Math.PI/200;
		break;
	}
	
	return val;
  }
  	  
  /**
   * Operator precedence for codeFormule: letters (function opcodes) 6, unary minus '_' 5, '^' 4,
   * multiplication and division 3, '+' and '-' 2, and 0 for anything else, including '(' and ','.
   * Since equal precedence also pops, operators group left to right.
   */
  private  int priorite(char c) {
	int p=0;
	
	if (Character.isLetter(c)) {
	  p=6;
	} else if (c=='_') {	
	  p=5;	
	} else if ((c=='+')||(c=='-')) {	
	  p=2;	
	} else if ((c=='*')||(c=='/')||(c=='\u00f7')) {	
	  p=3;
	} else if (c=='^') {	
	  p=4;
	}
		
	return p;
  }	
  
  /**
   * Converts the infix formula ch into postfix order with an operator stack. data holds the
   * constituents for the formula's letters, matched in alphabetical order of the letters used.
   * data is then emptied and refilled with Doubles for numbers, constituents for letters and
   * Characters for operators, and returned. Example: "2*a+b" with data [E1, E2] gives [2.0, E1,
   * '*', E2, '+'].
   */
  private  Vector codeFormule(String ch, Vector data) {	
	Vector res=new Vector();
	String ch0,ch1="";
	Vector pile=new Vector();
	double da;
	StringTokenizer st;
	StringBuffer nom;
	int k,k0,pos,prio;
	char c,c0;
	int signe;
	// octet0 is true while an operand is expected (at the start, after '(' or after an operator);
	// a '+' or '-' seen then is unary.
	boolean octet0=true;
	int[] indices=new int[26];
	Vector posConstantes=new Vector();
	int indextype,index;
	// getNumericValue maps 'a' to 'z' onto 10 to 35, so subtracting this value gives the letter
	// index 0 to 25.
	int or=Character.getNumericValue('a');
	
	for (k=0;k<data.size();k++) posConstantes.addElement(data.elementAt(k));
	// The delimiters are returned as tokens, so operators, parentheses and commas arrive as
	// separate tokens.
	st=new StringTokenizer(ch,"+-*/\u00f7^(),",true);
	for (k=0;k<26;k++) indices[k]=-1;
	// Pending unary sign: 1 after a unary '+', -1 after a unary '-', 0 otherwise.
	signe=0;
	while (st.hasMoreTokens()) {
      ch0=st.nextToken();	
      nom=new StringBuffer(ch0);
      c=nom.charAt(0);
      c0=nom.charAt(nom.length()-1);
	  indextype=-1;  
      // A digit-led token ending in a letter, '2' or the degree sign may carry a unit; the number
      // part is kept and indextype records the unit for conversion.
      if ((Character.isDigit(c))&&(ch0.length()>1)&&
	   (  (Character.isLetter(c0))||(c0=='2')||
	      (c0=='\u00b0'))) {
	    for (k=0;k<unites.length;k++) {
	      index=ch0.indexOf(unites[k]);
	      if (index>0) {
	        ch0=ch0.substring(0,index); // isole le nombre de son type
	        indextype=k; break;
	      } 	
        }
	  }
      // && binds tighter than ||. The outer else is reached only by tokens that start with a digit
      // or are longer than one character, contain e or E, and are not found in fonctions, that is
      // numbers in exponent form.
      if (!((Character.isDigit(c))||(ch0.length()>1))||
		  (ch0.indexOf("e")<=-1)&&(ch0.indexOf("E")<=-1)||
		  (fonctions.indexOf(ch0.toLowerCase())!=-1)) {
        // Digit-led tokens and the pi symbols and names become Double literals.
        if ((Character.isDigit(c))||(ch0.equals("\u03c0"))||(ch0.equals("\u220f"))||
            (ch0.equals("PI"))||(ch0.equals("pi"))) {
          // LeNombre(c);
      	  octet0=false;
	      da=0.;
	      if (Character.isDigit(c)) da=new Double(ch0).doubleValue();
	      else da=Math.PI;
		  // A pending unary sign is folded into the literal, so "-3" gives -3.0 with no operator.
		  if (signe!=0) da=da*signe; 	
		  signe=0;
		  // conversion dans les bonnes unites
		  if (indextype>=0)
		    da=conversion(da,indextype);
          res.addElement(new Double(da));
        } else if (((Character.isDigit(c))||(ch0.length()==1))&&
				    (!ch0.equals("\u03c0"))&&(!ch0.equals("\u221a"))) {
          // LaLettre(c.charAt(0));
	      if (Character.isLowerCase(c)) {
	        octet0=false;
			k=Character.getNumericValue(c)-or;  
			// Before a variable, a pending minus becomes the '_' operator on the stack, so "-a"
			// encodes as [a, '_'].
			if (signe==-1) pile.addElement(new Character('_'));
			signe=0;
			indices[k]=1;
			res.addElement(new Integer(k));
		  } else if (c=='(') {
            // ParenthOuv();
            octet0=true;
 			if (signe==-1) pile.addElement(new Character('_'));
 			signe=0;
			pile.addElement(new Character('('));
		  } else if (c==')') {
            // ParenthFerm();
            octet0=false;
			signe=0;
		    k0=0;
		    k=pile.size()-1;
		    while (!((pile.elementAt(k) instanceof Character)&&
			 	       (((Character)pile.elementAt(k)).charValue()=='('))) {
 			  if (((Character)pile.elementAt(k)).charValue()==',')
			    k0=1;
			  else
			    res.addElement(pile.elementAt(k));
			  pile.removeElementAt(k);  
			  k--;  
			}	
			pile.removeElementAt(k);
			// If the token before the '(' is the random opcode 'D' and the group held a comma, it
			// becomes 'Y'.
			if ((k>0)&&(((Character)pile.elementAt(k-1)).charValue()=='D')&&
					(k0!=0)) {
			  pile.setElementAt(new Character('Y'),k-1);
			}			  
		  } else if ((c!='+')&&(c!='-')||(!octet0)) {
		    octet0=true;
		    k=pile.size()-1;
		    prio=priorite(c);
		    while ((k>=0)&&(pile.elementAt(k) instanceof Character)&&
			 	     (((Character)pile.elementAt(k)).charValue()!='(')&&
					 (priorite(((Character)pile.elementAt(k)).charValue())>=prio)) {
			  res.addElement(pile.elementAt(k));
			  pile.removeElementAt(k);  
			  k--;  
			}	
			pile.addElement(new Character(c));
		  } else {
    	    // '+' or '-' where an operand is expected is only recorded as a sign for the next
    	    // operand.
    	    if (c=='+') signe=1;
		    else signe=-1;
	      }
	    } else {
		  // calcul de cosinus, sinus, tan,... : Cz,z2...
		  octet0=false;
		  // "Log" is read as the natural logarithm "ln".
		  if (ch0.equals("Log")) ch0="ln";
		  ch1=ch0.toLowerCase();
		  // Several positions map to one opcode, for example 12 and 53 both give 'R'; a name not
		  // found is printed and skipped.
		  pos=fonctions.indexOf(ch1);
		  if (pos<0) {
		    System.out.println("Illegal function in formula : "+ch1);
		    continue;
		  }
		  switch(pos) {
		    case 0 :	// sin
		    	c='S';
				break;
		    case 3 :    // cos
		  		c='C';
				break;
		  	case 6 :    // tan
				c='T';
				break;
			case 9 :    // sqr
		  		c='Q';	
				break;
			case 12 :   // sqrt
			case 53 :   // rac
			case 162:   // \u221a
				c='R';	
				break;
		  	case 16 :   // ln
		  		c='N';	
				break;
			case 18 :   // log10
			case 56 :   // lg10
				c='L';	
				break;
		  	case 23 :   // abs
				c='A';	
				break;
			case 26 :   // arcsin
			case 66 :   // asin
				c='I';	
				break;
		  	case 32 :   // arccos
			case 70 :   // acos
		  		c='O';
				break;
		  	case 38 :   // arctan
			case 74 :   // atan
		  		c='G';	
				break;
			case 44 :   // exp
		  		c='E';	
				break;
		  	case 47 :   // random
		  		c='D';	
				break;
		  	case 60 :   // min
		  		c='X';	
				break;
		  	case 63 :   // max
		  		c='M';	
				break;
		  	case 78 :   // floor
		  		c='F';	
				break;
		  	case 83 :   // ceiling
		  		c='B';	
				break;
		  	case 90 :   // round
		  		c='J';	
				break;
			case 95 :   // sinh
			case 99 :   // sh
		  		c='H';	
				break;
			case 101:  // cosh
			case 109:  // ch
		  		c='K';	
				break;
		  	case 105:  // tanh
			case 111:  // th
		  		c='P';	
				break;
		  	case 113:   // argsh
		  	case 128:   // arcsh
		  	case 138:   // arcsinh
		  	case 152:   // asinh
				c='U';
				break;
		  	case 118:   // argch
		  	case 133:   // arcch
		  	case 145:   // arccosh
		  	case 157:   // acosh
				c='V';
				break;
		  	case 123:   // argth
		  	case 168:   // arcth
		  	case 173:   // arctanh
		  	case 180:   // atanh
		  		c='W';
				break;
		  	case 163:  // signe
		  		c='Z';
				break;
		    // An unlisted position leaves the token's first character as the opcode.
		    default :
		      break;
		  }
 		  // A pending minus before a function call becomes '_' below it, so the negation applies
 		  // to the function's result.
 		  if (signe==-1) pile.addElement(new Character('_'));
 		  signe=0;
		  pile.addElement(new Character(c));
        }
	  } else {		
        // LeNombre(ch0);
    	octet0=false;
		// A mantissa ending in e or E is joined with the sign and exponent tokens the tokenizer
		// split off: "1e", "+", "5" become "1e+5".
		if ((nom.charAt(nom.length()-1)=='e')||(nom.charAt(nom.length()-1)=='E')) {
		  nom.append(st.nextToken());
		  nom.append(st.nextToken());
		  ch0=nom.toString();
		}
		da=new Double(ch0).doubleValue();
		if (signe!=0) da=da*signe; 	
		signe=0;
		// conversion dans les bonnes unites
		if (indextype>=0)
		  da=conversion(da,indextype);
        res.addElement(new Double(da));
	  }  
    }
	// Letters used get consecutive indices in alphabetical order; with b and d used, b maps to 0
	// and d to 1.
	index=0;
	for (k=0;k<26;k++) {
	  if (indices[k]>-1) indices[k]=index++;
	}
	// Operators left on the stack go to the output top first.
	for (k=pile.size()-1;k>=0;k--) res.addElement(pile.elementAt(k));	
	pile=null;
	
	// les valeurs des constantes dans la formule sont stockees dans un vecteur
	// a l'endroit specifie par leur index
	data.removeAllElements();
	// Letter indices are replaced by the matching constituents; data is the caller's own vector,
	// rewritten in place.
	for (k=0;k<res.size();k++) {
      if (res.elementAt(k) instanceof Integer)
		res.setElementAt(posConstantes.elementAt(indices[((Integer)res.elementAt(k)).intValue()]),k);
	  data.addElement(res.elementAt(k)); 
	}
	posConstantes=null;
	res=null;
	
	return data;
  }
  
  /**
   * Turns the displayed number text in ligne into a label string. A formula is stored either as
   * one constant or as a postfix encoding added to posConstantes. Other values lose the unit and
   * separators, get the decimal point back at nbd places, are formatted with figure.loc and get
   * the unit appended. Errors are printed and the text built so far is returned.
   */
  private  String lireNombre(Vector posConstantes) {
	NumberFormat nf1;
    String res="";
    double da;
	char charp;
	StringBuffer bch;
	int p;
	boolean virgule;
		
    try {
      if ((!typelem.equals("Formula"))&&(!unite.equals("WU"))) {
	      // Elimine les caracteres supplementaires s'ils existent
	      if ((p=ligne.indexOf(unite))>-1) {
            ligne=ligne.substring(0,p);
          }
      }	
  	  // Outside the two Cabri file flags, spaces are removed and nbd counts the digits after the
  	  // last comma or, if there is none, the last dot.
  	  if ((!figure.cabrimac)&(!figure.cabridos)&&(!typelem.equals("Formula"))) {
        // Recherche le nb de decimales
        while (ligne.lastIndexOf(" ")!=-1) {
          ligne=ligne.substring(0,ligne.lastIndexOf(" "))+ligne.substring(ligne.lastIndexOf(" ")+1,ligne.length());
        }
        if ((p=ligne.lastIndexOf(","))==-1) p=ligne.lastIndexOf(".");
        if (p>-1)
  	      nbd=ligne.length()-p-1;
        else
  	      nbd=0;
	  }
      virgule=false;	
      if (!typelem.equals("Formula")) {
		if (ligne.endsWith(" ")) {
          ligne=ligne.substring(0,ligne.length()-1);
		}	
		if ((!figure.cabrimac)&&(!figure.cabridos)) { 
		  // The count is then redone, preferring the last dot over the last comma.
		  if (ligne.lastIndexOf(".")!=-1)
		    nbd=ligne.length()-ligne.lastIndexOf(".")-1;
		  else if  (ligne.lastIndexOf(",")!=-1)
		    nbd=ligne.length()-ligne.lastIndexOf(",")-1;
		}	
  	    // Every dot and comma is removed; virgule records that a separator existed, so the decimal
  	    // point is put back later.
  	    while (ligne.lastIndexOf(".")!=-1) {
  		  virgule=true;
          ligne=ligne.substring(0,ligne.lastIndexOf("."))+ligne.substring(ligne.lastIndexOf(".")+1,ligne.length());
        }
        while (ligne.lastIndexOf(",")!=-1) {
  		  virgule=true;
  	  	  ligne=ligne.substring(0,ligne.lastIndexOf(","))+ligne.substring(ligne.lastIndexOf(",")+1,ligne.length());
        }
        // Leading zeros are stripped, keeping at least one character: "007" becomes "7" and "0"
        // stays "0".
        while ((ligne.length()>1)&&(ligne.substring(0,1).equals("0"))) {
  		  ligne=ligne.substring(1);
        }	
	  }	
      while (ligne.lastIndexOf(" ")!=-1) {
        ligne=ligne.substring(0,ligne.lastIndexOf(" "))+ligne.substring(ligne.lastIndexOf(" ")+1,ligne.length());
      }
      // Non-breaking spaces are removed as well, since Double does not accept them.
      while (ligne.lastIndexOf("\u00a0")!=-1) {
        ligne=ligne.substring(0,ligne.lastIndexOf("\u00a0"))+ligne.substring(ligne.lastIndexOf("\u00a0")+1,ligne.length());
      }
      if (typelem.equals("Formula")) {
        res=ligne; bch=new StringBuffer(ligne);charp=' ';
        // "10^n" with a digit exponent, not after another digit, is rewritten as "1en" so that
        // Double can parse it. Other cases change only the scan copy, which lets the loop end.
        while (ligne.lastIndexOf("10^")!=-1) {
          p=ligne.lastIndexOf("10^");
          charp=bch.charAt(p+3);
          if ((charp=='+')||(charp=='-')) charp=bch.charAt(p+4);
          if ((Character.isDigit(charp))&&((p==0)||!Character.isDigit(bch.charAt(p-1)))) {
            res=res.substring(0,p)+"1e"+res.substring(p+3,res.length());
            ligne=res;
          } else 
            ligne=ligne.substring(0,p)+"1e"+ligne.substring(p+3,ligne.length());
        }  
        // A formula that parses as a plain number is stored as one constant; otherwise codeFormule
        // adds its postfix encoding to posConstantes. The label stays the formula text either way.
        try {
            da=new Double(res).doubleValue();
            posConstantes.addElement(new Double(da));
        } catch (NumberFormatException e) {
            codeFormule(res,posConstantes);
        }
      } else {
          // Example: "0,5" gives nbd 1 and digits "5"; padding gives "05" and inserting the point
          // gives "0.5".
          if ((nbd>0)&&(virgule)) {
            while (ligne.length()<=nbd) ligne="0"+ligne;
            ligne=ligne.substring(0,ligne.length()-nbd)+"."+ligne.substring(ligne.length()-nbd);
          }
          da=new Double(ligne).doubleValue();
          // Formatted with exactly nbd fraction digits in the figure's locale; the trailing space
          // separates the unit appended below.
          nf1=NumberFormat.getNumberInstance(figure.loc);
          nf1.setMaximumFractionDigits(nbd);
          nf1.setMinimumFractionDigits(nbd);
          res=nf1.format(da)+" ";
      }  
      nf1=null;
      if (!unite.equals("WU"))
        res+=unite;
    } catch (Exception e) {
        System.out.println("Number parsing error :  "+e+" "+ligne);
    }
    	
    return res;
  }

  /**
   * Picks the builder for a numeric type code; several codes can share a builder. An unknown code
   * shows the "unsupported" message, and any exception is reported with typelem and numelem; both
   * return null.
   */
  public G_Element construction(int type) {
    G_Element     element=null;
    
    try {
    switch(type) {
      case 0:  // Point_Libre
      case 2:  // Point_sur_objet
        element=constructionPoint();
        break;
      case 5:  // Droite
      case 9:  // Vecteur
      case 12: // Segment
      case 15: // Demi-Droite
        element=constructionDroite();
        break;
      case 18: // Triangle
        element=constructionTriangle();
        break;
      case 20: // Bissectrice
        element=constructionBissectrice();
        break;
      case 24: // Perpendiculaire
        element=constructionPerpendiculaire();
        break;
      case 28: // Intersection
        element=constructionIntersection();
        break;
      case 31: // Cercle
        element=constructionCercle();
        break;
      case 34: // Arc
        element=constructionArc();
        break;
      case 37: // Polygone
        element=constructionPolygone();
        break;
      case 40: // Parallele
        element=constructionParallele();
        break;
      case 43: // Milieu
        element=constructionMilieu();
        break;
      case 46: // Mediatrice
        element=constructionMediatrice();
        break;
      case 51: // Symetrie
      case 54: // Symetrie_axiale
        element=constructionSymetrie();
	break;
      case 58: // Inversion
        element=constructionInversion();
	break;
      case 61: // Translation
        element=constructionTranslation();
	break;
      case 65: // Texte
        element=constructionTexte();
	break;
      case 69: // Distance
      case 72: // Longueur
      case 76: // Perimetre
      case 80: // Aire
      case 83: // Mesure_d'angle
      case 89: // MacParam
      case 90: // CalcParam
      case 125:// Ratio
        element=constructionNombre();
	break;
      case 94: // Report
        element=constructionReport();
	break;
      case 100: // Rotation
        element=constructionRotation();
	break;
      case 103: // Homethetie
        element=constructionHomothetie();
	break;
      case 106: // Axes
        element=constructionAxes();
	break;
      case 110: // MarqueAngle
        element=constructionMarqueAngle();
	break;
      case 115: // PointPReg
        element=constructionPointPolReg();
        break;
      case 119: // PReg
        element=constructionPolReg();
        break;
      case 132: // Lieu
        element=constructionLieu();
        break;
      case 137: // Conique
         element=constructionConique();
	 break;
      case 140: // Grille
        element=constructionGrille();
	break;	
      case 144: // Alignes
        element=constructionPropriete(0);
	break;	
      case 149: // Egaux
        element=constructionPropriete(1);
	break;	
      case 153: // PasSur
        element=constructionPropriete(2);
	break;	
      case 158: // Perp
        element=constructionPropriete(3);
	break;	
      case 163: // Col
        element=constructionPropriete(4);
	break;	
      case 167: // Table
     	element=constructionTable();
	break;	
      default :
	figure.message(CabriJava.messages.getString("unsupported")+"  :\n"+typelem,
		       		    2,CabriJava.messages.getString("notyet"));
        break;
      }
      } catch (Exception e) {
        figure.message(typelem+" "+numelem+" not supported form\n ("+e+")",2,"Illegal "+typelem);
    }
    return element;	
  }
  
  /**
   * Builds a free point, or with cn 1 a point on the object ranked in constituent 0. In macro mode
   * other than "Val" the point is placed at random on that object; otherwise two coordinate
   * strings give its screen position.
   */
  private  G_Element constructionPoint() {
	G_Element element0;
	G_Point pp;
	int r,r1,k,k0;
	double fract=0;
	int rang11=0;
	   
	k0=0;
	if (cn==1) {
      rang11=((Integer)constit.elementAt(k0++)).intValue();
	}
	// Ten draws are made and the last one is kept as the random fraction.
	if ((figure.macro!=null)&&(!figure.motdeb.equals("Val"))) {
      // Construction d'un Point sur objet
      for (k=0;k<10;k++) 
	    fract=Math.random();
	    // Au hasard sur l'axe ou la courbe
      element0=(G_Element)figure.liste.elementAt(rang11);
 	  pp=new G_Point(0,0);
      // Circles, arcs, segments, loci and lines without direction take a fraction along the
      // object; lines with a direction take a distance instead.
      if (   (element0 instanceof G_Cercle)  
    	   ||(element0 instanceof G_CercleAvecPoint)  
		   ||(element0 instanceof G_Arc)
		   ||(element0 instanceof G_Segment)
		   ||(element0 instanceof G_Lieu)
    	   ||((element0 instanceof G_Droite)&&(!(element0 instanceof G_DroiteAvecDirection)))) {
		  if (element0 instanceof G_Lieu) {
		    double x1,y1,x2,y2;
		    // For a locus a random sample index is chosen among its nbptseff samples.
		    r1=(int)(fract*(((G_Lieu)element0).nbptseff-1)); 	
		    double max=100000.;  
		    // cherche deux points voisins du lieu suffisamment proches
		    while ((((G_Lieu)element0).xPoints0[r1+1]>65535.)||(max>100)) {  
		      fract=Math.random();
		      r1=(int)(fract*(((G_Lieu)element0).nbptseff-1)); 	
		      x1=((G_Lieu)element0).xPoints0[r1] % 65536;
		      y1=((G_Lieu)element0).yPoints0[r1];
		      x2=((G_Lieu)element0).xPoints0[r1+1];
		      y2=((G_Lieu)element0).yPoints0[r1+1];
		      max=Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
		    }  
		    r=r1;
		    // The sample index is packed above the fraction: sample 3 with fraction 0.25 gives 3 ×
		    // 1024 + 0.25 = 3072.25.
		    fract=(r << 10)+fract;  
		  }  
	  	  pp.fixePourcentage(fract);
		} else if (element0 instanceof G_DroiteAvecDirection) {
		  // For a directed line the fraction is scaled by the distance between its points a and b.
		  pp.fixePourcentage(fract*(((G_Droite)element0).a.distance(((G_Droite)element0).b.x,((G_Droite)element0).b.y)));
		}  
		// The host object converts the stored fraction into the point's coordinates.
		element0.positionneSelonContrainte(pp);
  	} else {
  	  mot=(String)constit.elementAt(k0++);
  	  // Converted with the window centre and shifted by half the drawing size; y is negated
  	  // because screen y grows downwards.
  	  double x0=(figure.convcoord(mot,figure.wcx)+(figure.dim.width-1)/2);
  	  mot=(String)constit.elementAt(k0++);
  	  double y0=(-figure.convcoord(mot,figure.wcy)+(figure.dim.height-1)/2);
	  pp=new G_Point(x0,y0);
  	}  
 
	// The point is constrained to its host object; a pinned point also pins the host and freezes a
	// circle's centre or a polygon's vertices.
	if (cn==1) {	
      element0=(G_Element)figure.liste.elementAt(rang11);
	  pp.fixeContrainte(element0,mdC);  
  	  if (punaise) {
        element0.punaise=true;
        element0.deplacable=false;
	    if (element0 instanceof G_Cercle) 
  		  ((G_Cercle)element0).centre.deplacable=false;             
	    else if (element0 instanceof G_Polygone) {
		  for (r=0;r<((G_Polygone)element0).point.length;r++) 
		    ((G_Polygone)element0).point[r].deplacable=false;
		}		     
  	  }
	}
	return pp;
  }

  /**
   * Builds a regular polygon vertex from one or two source points and mdC.
   */
  private  G_Element constructionPointPolReg() {
	int k0,r;
	G_Point p0,p1,pp;
	      
	// Construction d'un Point d'un polygone regulier
	k0=0;
	r=((Integer)constit.elementAt(k0++)).intValue();
	p0=(G_Point)figure.liste.elementAt(r);
	if (cn==2) {
	  r=((Integer)constit.elementAt(k0++)).intValue();
	  p1=(G_Point)figure.liste.elementAt(r);
	  pp=new G_Point(p0,p1,mdC);
	} else {
	  pp=new G_Point(p0,mdC);
	}  
	return pp;	
  }

  /**
   * Builds axes from an origin point and either four coordinate strings (more than three entries),
   * which give the two axis vectors converted without the window offset and with y negated, or two
   * more point ranks.
   */
  private  G_Element constructionAxes() {
	int k0,rang;
	G_Point p,p1,p2;
	G_Axes axes;
	double[] x0= new double[2];
	double[] y0= new double[2];
	
	// Construction Axes
	k0=0;
	rang=((Integer)constit.elementAt(k0++)).intValue();
	p=(G_Point)figure.liste.elementAt(rang);
	if (constit.size()>3) {
	  mot=(String)constit.elementAt(k0++);
	  x0[0]=(figure.convcoord(mot,0));
	  mot=(String)constit.elementAt(k0++);
	  y0[0]=(-figure.convcoord(mot,0));
	  mot=(String)constit.elementAt(k0++);
	  x0[1]=(figure.convcoord(mot,0));
	  mot=(String)constit.elementAt(k0++);
	  y0[1]=(-figure.convcoord(mot,0));
	  axes=new G_Axes(p,x0,y0);
	} else {
	  rang=((Integer)constit.elementAt(k0++)).intValue();
  	  p1=(G_Point)figure.liste.elementAt(rang);  
	  rang=((Integer)constit.elementAt(k0++)).intValue();
  	  p2=(G_Point)figure.liste.elementAt(rang);  
	  axes=new G_Axes(p,p1,p2);
	}  
	axes.locale=figure.loc;
	return axes;
  }

  /**
   * Builds an angle mark at vertex mem between p0 and p1.
   */
  private  G_Element constructionMarqueAngle() {
	int r, indice,k0;
	double da;
	boolean macro;
	G_Point mem;
	G_Point p0,p1;
	G_MarqueAngle ma;
	
	k0=0;
	// Macro mode applies only to elements that are not final.
	macro=(figure.macro!=null)&&(!estFinal);
	r = ((Integer)constit.elementAt(k0++)).intValue();
	p0=(G_Point)figure.liste.elementAt(r);
	
	r = ((Integer)constit.elementAt(k0++)).intValue();
	mem=(G_Point)figure.liste.elementAt(r);  
    
	r = ((Integer)constit.elementAt(k0++)).intValue();  
	p1=(G_Point)figure.liste.elementAt(r);  
	
	// Outside macro mode an order flag and a size string are read; flag 1 keeps p0 first and any
	// other value swaps the sides. In macro mode no strings are read.
	if (!macro) {  
	  mot=(String)constit.elementAt(k0++);
	  indice=Integer.parseInt(mot);
      mot=(String)constit.elementAt(k0++);
	  da=figure.convcoord(mot);
		if (indice==1)
	      ma=new G_MarqueAngle(p0,mem,p1,da);
    	else {
	      ma=new G_MarqueAngle(p1,mem,p0,da);
		}
    } else {
      ma=new G_MarqueAngle(p0,mem, p1);
	}	
	return ma;
  }
  
  /**
   * Builds a free text box from constit fields and the following file lines (text, then style),
   * optionally linked to constituent elements; a linked value display takes this box as its
   * element.
   */
  private  G_Element constructionTexte() {
    int rang;
	G_Element comp;
	Vector constituants=null;
	G_Texte texte,texte0;
	double dx,dy,xx,yy,x0,y0;
	int k,k0,px,py;
	int largeur,hauteur;
  
	k0=0;
	if (cn>0) {
	  constituants=new Vector();
  	  // Constituent texts are flagged danstexte because they are shown inside this text.
  	  for (k=0;k<cn;k++) {
	    rang = ((Integer)constit.elementAt(k0++)).intValue();
  	    comp=(G_Element)figure.liste.elementAt(rang);
  		constituants.addElement(comp);  
		if (comp instanceof G_Texte)
		  ((G_Texte)comp).danstexte=true;
  	  }
	}  

  	mot=(String)constit.elementAt(k0++);
	px=Integer.parseInt(mot);
	mot=(String)constit.elementAt(k0++);
	py=Integer.parseInt(mot);
	// Skips one field between the pixel position and the attach flag.
	k0++;
    mot=(String)constit.elementAt(k0++);
	if (mot.equals("A"))
	  attache=true;
	else 
	  attache=false;
	// Skips the background colour and thickness fields.
	k0++; k0++;				// couleur fond & epaisseur
    mot=(String)constit.elementAt(k0++);
	xx=figure.convcoord(mot,figure.wcx);
	// dx and dy are ratios of the pixel position to the converted coordinate, used to check the
	// figure's scale factor.
	dx=px/figure.convcoord(mot);
	mot=(String)constit.elementAt(k0++);
    yy=-figure.convcoord(mot,figure.wcy);
	dy=-py/figure.convcoord(mot);
	x0=xx+(figure.dim.width-1)/2; 
	y0=yy+(figure.dim.height-1)/2;
  
	// When figure.ppiexact is not set and the mean ratio differs from figure.coeff2 by more than
	// 0.01, figure.ppifaux is raised and the mean is kept in figure.coeffexact.
	if ((!figure.ppiexact)&&(Math.abs((dx+dy)/2.-figure.coeff2)>0.01)) {
	  figure.ppifaux=true;
	  figure.coeffexact=(dx+dy)/2.;
	}

  	k0++;				// famille de fontes 
	mot=(String)constit.elementAt(k0++);
	// Box width is scaled by marge, except for Cabri Mac files on Mac OS; height is negated to
	// screen orientation.
	largeur=(int)Math.round(figure.convcoord(mot,0));
	if ((figure.cabrimac)&&(figure.OS.indexOf("Mac")>-1)) ;
	else largeur=(int)(largeur*marge);
	mot=(String)constit.elementAt(k0++);
 	hauteur=-(int)Math.round(figure.convcoord(mot,0));
    ligne=figure.lireLigne();
    // The first character of the text line is dropped before decoding, as lireTexte expects.
    ligne=ligne.substring(1);
	label=lireTexte();
	ligne=figure.lireLigne();
	lectureStyle(ligne);
	
	texte=new G_Texte(label,styles,x0,y0,hauteur,largeur);
	texte.constituants=constituants;
	texte.attache=attache;
	if (constituants!=null) {
      k0=0;
      while (!(constituants.elementAt(k0) instanceof G_Texte)) k0++;	
      // The first G_Texte among the constituents is the one considered for linking.
      texte0=(G_Texte)constituants.elementAt(k0);
      // nombre 2 marks a value without its own text box, as built by constructionNombre; such a
      // value takes this box as its element.
      if (texte0.nombre==2) {
	    texte0.element=texte;
		// With vn 3 the box becomes a number display, takes the value's font face and is attached
		// according to its position.
		if (vn==3) {
		  texte.type="number";
		  if (styles!=null) {
		    G_Style style=(G_Style)styles.firstElement();
			G_Style style0=(G_Style)texte0.styles.firstElement();
		  	style.facelabel=style0.facelabel;
          }
		  texte.attache=texte.presAttache((int)x0,(int)y0);    
		} else if (figure.cabrimac) {
          // Otherwise, in Cabri Mac files, the attach flag read from the record is inverted.
          texte.attache=(texte.attache) ? false:true;
          // Si texte = Val sous figure Cabri Macintosh
		}  
  	  }
  	}
  	
  	texte.couleurcadre=couleur;
  	
	return texte;
  }

  /**
   * Builds a measured value, parameter or formula as a G_Texte. v collects the cn constituent
   * elements, and a formula read here adds its constants or postfix encoding to v. Outside macro
   * mode the value, attach flag, optional text box fields and a style line are read.
   */
  private  G_Element constructionNombre() {
	Vector v;
	double da,xx,yy;
	G_Element comp;
	G_Texte texte;
	int k,k0,rang;
	boolean valnum=true,macro;
	int largeur=0,hauteur=0;
	
	k0=0;
	// Macro mode applies only to elements that are not final.
	macro=(figure.macro!=null)&&(!estFinal);
    da=0;	
	xx=0;yy=0;
	valnum=true;
	v=new Vector();
  	for (k=0;k<cn;k++) {
	  rang = ((Integer)constit.elementAt(k0++)).intValue();
  	  comp=(G_Element)figure.liste.elementAt(rang);
  	  v.addElement(comp);
	}
	if (!macro) {
	  mot=(String)constit.elementAt(k0++);
	  // Integer pixel offsets are turned into screen positions around the window centre, with one
	  // extra pixel on x.
	  xx=Integer.parseInt(mot)+(1.-figure.wcx+(figure.dim.width-1)/2);
	  mot=(String)constit.elementAt(k0++);
	  yy=Integer.parseInt(mot)+(figure.wcy+(figure.dim.height-1)/2);
      mot=(String)constit.elementAt(k0++);
	  try {
  		da=new Double(mot).doubleValue();
  		// Lengths, by type or by a unit ending in "m", are divided by CabriJava.coeff and areas by
  		// its square; with coeff 25, a length of 50 becomes 2.
  		if ((typelem.equals("Lgth"))||(unite.endsWith("m")))
  		  da=da/CabriJava.coeff;
  		else if ((typelem.equals("Area"))||(unite.endsWith("2"))) {
  		  da=da/(CabriJava.coeff*CabriJava.coeff);
          
		}
  	  } catch (NumberFormatException e) {
  		// A value that does not parse becomes NaN instead of stopping construction.
  		da=Double.NaN;
  	  }  
	  mot=(String)constit.elementAt(k0++);
	  if (mot.equals("A"))
	    attache=true;
	  else 
	    attache=false;
      k0++; k0++;  			 		  // couleur fond & epaisseur
	  // Fields past colour and thickness mean the value has its own text box: position, width and
	  // height are read again and the label text is read.
	  if (k0<constit.size()) {
	    valnum=false;  	
 	    mot=(String)constit.elementAt(k0++);
 	    xx=(figure.convcoord(mot,figure.wcx)+(figure.dim.width-1)/2);
		mot=(String)constit.elementAt(k0++);
 	    yy=(-figure.convcoord(mot,figure.wcy)+(figure.dim.height-1)/2);
	   
 	    k0++;		// famille de fontes 
        mot=(String)constit.elementAt(k0++);
	    largeur=(int)Math.round(figure.convcoord(mot,0));
		if ((figure.cabrimac)&&(figure.OS.indexOf("Mac")>-1)) ;
		else largeur=(int)(largeur*marge);
	    mot=(String)constit.elementAt(k0++);
 	    hauteur=-(int)Math.round(figure.convcoord(mot,0));
  
		// Lecture du texte et conversion en nombre
		if ((figure.macro!=null)&&(typelem.equals("Formula"))) {
		  // In macro mode a formula is re-encoded from formule; otherwise the next line goes
		  // through lireNombre, which for formulas also fills v.
		  v=codeFormule(formule,v);
		} else { 
  	      ligne=figure.lireLigne();
  	      label=lireNombre(v);
		}  
      }  
	  // The style line follows for every value read outside macro mode, with or without a text
	  // box.
	  ligne=figure.lireLigne();
	  lectureStyle(ligne);
    } else {
		 // Recalcul de la formule pour mise a jour des constantes
		 if (typelem.equals("Formula"))
		   v=codeFormule(formule,v);
	}  
  
	// nombre 1 is a value with its own text box, 2 a value without one; formulas are set to 3
	// below.
	if (!valnum) { 
	  texte=new G_Texte(label,styles,xx,yy,hauteur,largeur);
	  texte.nombre=1;
	  texte.typval=typelem;
	  texte.constituants=v;
	  texte.type="number";
	} else {
      texte=new G_Texte(typelem,v,mdC,styles,xx,yy);
      texte.nombre=2;
	}
	// The displayed colour comes from the first style's label colour.
	if (styles!=null) {
	  G_Style style=(G_Style)styles.firstElement();  
	  texte.couleurElem=style.colorlabel;
	}
	
	// nb de decimales
	texte.nbd=nbd;
	
	// Fixe le type de valeur 
	if ((!macro)&&(!unite.equals("WU")))
	  texte.unite=unite;
	else 
	  texte.unite="";
	// In macro mode the unit is empty and the value 0, to be recomputed from the constituents.
	if (!macro)  
	  texte.valeur=da;
	else 
	  texte.valeur=0;
	// Formulas get nombre 3, whether built here or in macro mode.
	if ((typelem.equals("Formula"))||
	     ((macro)&&(texte.typval.equals("Formula")))) { 
	  texte.nombre=3;
	}  
	texte.locale=figure.loc;
	texte.attache=attache;
	texte.couleurcadre=couleur;
	
	return texte;
  }

  /**
   * Builds a symmetric image of a point: the second constituent is a centre point, a line axis, a
   * polygon side chosen from mdC, or otherwise an axis of a G_Axes.
   */
  private  G_Element constructionSymetrie() {
    G_Element element0;
    G_Point point;
	int k0,rang,indice;

	// Contruction d'un symetrique par rapport a un axe
	k0=0;
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	point=(G_Point)figure.liste.elementAt(rang);
	
	rang = ((Integer)constit.elementAt(k0++)).intValue();

  	if ((G_Element)figure.liste.elementAt(rang) instanceof G_Point) {	  
	  element0=new G_Symetrie(point,(G_Point)figure.liste.elementAt(rang));
	} else if ((G_Element)figure.liste.elementAt(rang) instanceof G_Droite) {
	  element0=new G_Symetrie(point,(G_Droite)figure.liste.elementAt(rang));
	} else if ((G_Element)figure.liste.elementAt(rang) instanceof G_Polygone) {
      G_Polygone axePoly=(G_Polygone)figure.liste.elementAt(rang);
	  // Side index example: mdC 258 becomes 3, 3 & 127 is 3, and with 4 sides the index is 3 % 4 =
	  // 3.
	  if (mdC>255) mdC-=255;
	  indice=((int)(mdC%255)) & 127;
	  indice=indice % axePoly.cs; 
	  element0=new G_Symetrie(point,axePoly,indice);
	} else {
      G_Axes axeAxes=(G_Axes)figure.liste.elementAt(rang);
	  // The axis number is mdC % 255 - 1, so code 1 gives axis 0.
	  element0=new G_Symetrie(point,axeAxes,(int)(mdC % 255-1));
	}  
	return 	element0;
  }

  /**
   * Builds an inversion of a point in a circle or an arc; any other second constituent leaves the
   * result null.
   */
  private  G_Element constructionInversion() {
    G_Point point0;
    G_Element element1;
    G_Inversion inversion=null;
	int k0,rang;
  
	// Contruction d'une inversion
	k0=0;
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	point0=(G_Point)figure.liste.elementAt(rang);

	rang = ((Integer)constit.elementAt(k0++)).intValue();
	element1=(G_Element)figure.liste.elementAt(rang);

	if (element1 instanceof G_Cercle) 
	  inversion=new G_Inversion(point0,(G_Cercle)element1);
	else if (element1 instanceof G_Arc) {
	  inversion=new G_Inversion(point0,(G_Arc)element1);
	}	
	return 	inversion;
  }

  /**
   * Builds a measure transfer from its first constituent: a circle takes a point and a text, axes
   * take an axis from mdC and a text, a point takes a text and an angle, anything else takes a
   * text.
   */
  private  G_Element constructionReport() {
	G_Element antecedent;
    G_Report report;
	int k0,rang0,rang,rang1;

	// Contruction d'un report
  
	k0=0;
	rang0 = ((Integer)constit.elementAt(k0++)).intValue();
	antecedent=(G_Element)figure.liste.elementAt(rang0);
	
	rang = ((Integer)constit.elementAt(k0++)).intValue();

	if (antecedent instanceof G_Cercle) {
	  rang1 = ((Integer)constit.elementAt(k0++)).intValue();
	  report=new G_Report((G_Cercle)antecedent,(G_Point)figure.liste.elementAt(rang),(G_Texte)figure.liste.elementAt(rang1));
	} else if (antecedent instanceof G_Axes) {
	  G_Axes axeAxes=(G_Axes)figure.liste.elementAt(rang0);
	  report=new G_Report(axeAxes,(int)(mdC % 255-1),(G_Texte)figure.liste.elementAt(rang));
	} else if (antecedent instanceof G_Point) {
	  double angle=0;
	  // Outside macro mode the direction is read as two coordinates; atan2 is negated to match
	  // screen y. In macro mode the angle stays 0.
	  if  ((figure.macro==null)||(figure.motdeb.equals("Val"))) {
	    mot=(String)constit.elementAt(k0++);
	    double mx=figure.convcoord(mot);
	    mot=(String)constit.elementAt(k0++);
	    double my=figure.convcoord(mot);
	    angle=-Math.atan2(my,mx);
	  }   
	  report=new G_Report((G_Point)antecedent,(G_Texte)figure.liste.elementAt(rang),angle);
	} else   
	  report=new G_Report(antecedent,(G_Texte)figure.liste.elementAt(rang));
	  
    return report;
  }

  /**
   * Builds a rotation from a centre, a point and a text constituent, read in that order.
   */
  private  G_Element constructionRotation() {
    G_Point centre;
	G_Rotation rotation;
	int k0,rang,rang1;

	// Contruction d'une rotation
  
	k0=0;
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	centre=(G_Point)figure.liste.elementAt(rang);
	
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	rang1 = ((Integer)constit.elementAt(k0++)).intValue();
    rotation=new G_Rotation(centre,(G_Point)figure.liste.elementAt(rang),(G_Texte)figure.liste.elementAt(rang1));
	  
    return rotation;
  }

  /**
   * Builds a homothety from a centre, a point and a text constituent, read in that order.
   */
  private  G_Element constructionHomothetie() {
    G_Point centre;
	G_Homothetie homothetie;
	int k0,rang,rang1;

	// Contruction d'une Homothetie
  
	k0=0;
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	centre=(G_Point)figure.liste.elementAt(rang);
	
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	rang1 = ((Integer)constit.elementAt(k0++)).intValue();
    homothetie=new G_Homothetie(centre,(G_Point)figure.liste.elementAt(rang),(G_Texte)figure.liste.elementAt(rang1));
	  
    return homothetie;
  }

  /**
   * Builds an intersection point of two one-dimensional objects, choosing the class by the pair of
   * types. mdC carries side indices and intersection choice, and a third constituent, when cn is
   * 3, is passed on as an extra point.
   */
  private  G_Element constructionIntersection() {
	G_Element axe0,axe10,element0;
	G_Point element11;
	int indice,indice1;
	long er;
	int k0,rang;
	boolean macro;
	
	// Construction d'une intersection de deux objets unidimensionnels  
	indice=(int)mdC & 127;
	// indice holds the low seven bits of mdC, the first polygon's side number.
	k0=0;
	// Macro mode applies only to elements that are not final.
	macro=(figure.macro!=null)&&(!estFinal);
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	axe0=(G_Element)figure.liste.elementAt(rang);
	
	rang = ((Integer)constit.elementAt(k0++)).intValue();
	axe10=(G_Element)figure.liste.elementAt(rang);
	// er keeps the low fifteen bits for picking axes.
	er=mdC % 32768;
	
	// Isole l'axe et eventuellement la courbe
	if (axe0 instanceof G_Axes) {
	  // The subtraction changes er before the second axis reads er >> 8: er 513 gives 257, so the
	  // first axis is 257 % 3 - 1 = 1 and a second one is (257 >> 8) % 3 - 1 = 0.
	  if (er>255) er=er-256;
	  axe0=((G_Axes)axe0).axe[(int)er % 3 -1];
    }  
	if (axe10 instanceof G_Axes) {
	  axe10=((G_Axes)axe10).axe[(int)(er >> 8) % 3 -1];
    }  
	
	if (axe0 instanceof G_Conique) {   // Intersection ConConique
	  if (axe10 instanceof G_Conique) {
	    element0=new G_IntersectionConConique((G_Conique)axe0,(G_Conique)axe10,mdC);
	  } else if (axe10 instanceof G_Polygone) {
	    // Second object's side number from bits 8 to 14 of mdC, reduced modulo its side count.
	    int nb=(((int)mdC) >> 8) & 127;
        int nbSide=nb % ((G_Polygone)axe10).cs;
 		element0=new G_IntersectionCon((G_Conique)axe0,(G_Polygone)axe10,nbSide,mdC);
	  } else if (axe10 instanceof G_Cercle) {
	    element0=new G_IntersectionConCercle((G_Conique)axe0,(G_Cercle)axe10,mdC); 	  
	  } else if (axe10 instanceof G_Arc) {
	    element0=new G_IntersectionConArc((G_Conique)axe0,(G_Arc)axe10,mdC);
	  } else if (cn==3) { 
	    rang = ((Integer)constit.elementAt(k0++)).intValue(); 	
	    // Presence d'un point de swap dans les constituants
        element11=(G_Point)figure.liste.elementAt(rang);
	    element0=new G_IntersectionCon((G_Conique)axe0,(G_Droite)axe10,mdC,element11);
      } else {
	    element0=new G_IntersectionCon((G_Conique)axe0,(G_Droite)axe10,mdC);
      }
	} else if (axe0 instanceof G_Polygone) {   // Intersection avec un polygone
      // First polygon side: low seven bits of mdC modulo the side count.
      int nbSide=indice % ((G_Polygone)axe0).cs;
 	  if (axe10 instanceof G_Conique) {
		element0=new G_IntersectionCon((G_Conique)axe10,(G_Polygone)axe0,nbSide,mdC);
      } else if (axe10 instanceof G_Polygone) {
	    int nb2=(((int)mdC) >> 8) & 127;
        int nbSide2=nb2 % ((G_Polygone)axe10).cs; 
      	element0=new G_IntersectionPolygone((G_Polygone)axe0,(G_Polygone)axe10,nbSide,nbSide2);
	  } else if (axe10 instanceof G_Cercle) {
	    element0=new G_IntersectionCercle((G_Cercle)axe10,(G_Polygone)axe0,nbSide,mdC,macro);
	  } else if (axe10 instanceof G_Arc) {
	    element0=new G_IntersectionArc((G_Arc)axe10,mdC,(G_Polygone)axe0,nbSide,macro);
      } else {
	    element0=new G_Intersection((G_Droite)axe10,(G_Polygone)axe0,nbSide);
      }
	} else if (axe0 instanceof G_Cercle) {   // Cas ou l'un est un cercle
	  if (axe10 instanceof G_Conique) {
	    element0=new G_IntersectionConCercle((G_Conique)axe10,(G_Cercle)axe0,mdC); 	  
	  } else if (axe10 instanceof G_Cercle) {
	    if (cn==3) { 
	      rang = ((Integer)constit.elementAt(k0++)).intValue(); 	
	      // Presence d'un point de swap dans les constituants
          element11=(G_Point)figure.liste.elementAt(rang);
		  element0=new G_IntersectionCerCercle((G_Cercle)axe0,(G_Cercle)axe10,mdC,element11);
        } else {
	      element0=new G_IntersectionCerCercle((G_Cercle)axe0,(G_Cercle)axe10,mdC);
        }
	  } else if (axe10 instanceof G_Arc) {
	    if (cn==3) {
	      rang = ((Integer)constit.elementAt(k0++)).intValue(); 	
	      // Presence d'un point de swap dans les constituants
          element11=(G_Point)figure.liste.elementAt(rang);
		  // Arc and circle are passed in arc-first order here, and mdC ^ 1 inverts its lowest bit.
		  element0=new G_IntersectionArcCercle((G_Arc)axe10,(G_Cercle)axe0,mdC ^1,	
		  	                                   element11, macro);
        } else {
          element0=new G_IntersectionArcCercle((G_Arc)axe10,(G_Cercle)axe0,mdC ^1,macro);
        }
      } else {
	    element0=new G_IntersectionCercle((G_Droite)axe10,(G_Cercle)axe0,mdC, macro);
	  }	
    } else if (axe0 instanceof G_Arc) {  // Cas ou l'un est un arc
	  if (axe10 instanceof G_Conique) {
	     element0=new G_IntersectionConArc((G_Conique)axe10,(G_Arc)axe0,mdC);
	  } else if (axe10 instanceof G_Cercle) {
	    if (cn==3) { 
	      rang = ((Integer)constit.elementAt(k0++)).intValue(); 	
	      // Presence d'un point de swap dans les constituants
          element11=(G_Point)figure.liste.elementAt(rang);
		  element0=new G_IntersectionArcCercle((G_Arc)axe0,(G_Cercle)axe10,mdC,element11, macro);
        } else {
	      element0=new G_IntersectionArcCercle((G_Arc)axe0,(G_Cercle)axe10,mdC, macro);
        }
	  } else if (axe10 instanceof G_Arc) {
	    if (cn==3) { 
	      rang = ((Integer)constit.elementAt(k0++)).intValue(); 	
	      // Presence d'un point de swap dans les constituants
          element11=(G_Point)figure.liste.elementAt(rang);
		  element0=new G_IntersectionArcArc((G_Arc)axe0,(G_Arc)axe10,mdC,element11, macro);
        } else {
  	      element0=new G_IntersectionArcArc((G_Arc)axe0,(G_Arc)axe10,mdC, macro);
        }
	  } else {
	    element0=new G_IntersectionArc((G_Droite)axe10,(G_Arc)axe0,mdC, macro);
	  }	
    } else {	  // Cas ou les deux sont des droites ou un polygone
	  if (axe10 instanceof G_Conique) {
	    if (cn==3) {
      	  rang = ((Integer)constit.elementAt(k0++)).intValue(); 		  
   		  element11=(G_Point)figure.liste.elementAt(rang);
	      element0=new G_IntersectionCon((G_Conique)axe10,(G_Droite)axe0,mdC,element11);
        } else {
	      element0=new G_IntersectionCon((G_Conique)axe10,(G_Droite)axe0,mdC); 	  
        }
	  } else if (axe10 instanceof G_Cercle) {
	    if (cn==3) {
      	  rang = ((Integer)constit.elementAt(k0++)).intValue(); 	  
	      // Presence d'un point de swap dans les constituants
      	  element11=(G_Point)figure.liste.elementAt(rang);
	      element0=new G_IntersectionCercle((G_Droite)axe0,(G_Cercle)axe10,mdC,element11, macro);
        } else {
	      element0=new G_IntersectionCercle((G_Droite)axe0,(G_Cercle)axe10,mdC, macro);
        }	  	    
	  } else if (axe10 instanceof G_Arc) {
	    if (cn==3) {
          rang = ((Integer)constit.elementAt(k0++)).intValue(); 	  
	      // Presence d'un point de swap dans les constituants  
		  element11=(G_Point)figure.liste.elementAt(rang); 
	      element0=new G_IntersectionArc((G_Droite)axe0,(G_Arc)axe10,mdC,element11, macro);
        } else {
	      element0=new G_IntersectionArc((G_Droite)axe0,(G_Arc)axe10,mdC, macro);
        }	  	    
 	  } else if (axe10 instanceof G_Polygone) {
	    // mdC is rewritten in place here: above 255 its upper byte becomes the side code.
	    if (mdC>255) mdC=mdC >> 8;
	    indice1=(int)(mdC & 127);
	    indice1=indice1 % ((G_Polygone)axe10).cs;
	    element0=new G_Intersection((G_Droite)axe0,(G_Polygone)axe10,indice1);
      } else
	    element0=new G_Intersection((G_Droite)axe0,(G_Droite)axe10);
    }
    return element0;
  }

  /**
   * Builds a midpoint of two points, of a polygon side chosen by the low seven bits of mdC, or of
   * a segment.
   */
  private  G_Element constructionMilieu() {
	int rang0;
    G_Element comp0,comp1,element0;
    int k0;
	
	// Contruction du milieu d'un segment
    k0=0;
	rang0=((Integer)constit.elementAt(k0++)).intValue();
	if (cn==2) {
      comp0=(G_Element)figure.liste.elementAt(rang0);
	  rang0=((Integer)constit.elementAt(k0++)).intValue();
	  comp1=(G_Element)figure.liste.elementAt(rang0);
	  element0=new G_Milieu((G_Point)comp0,(G_Point)comp1);
      
    } else if (((G_Element)figure.liste.elementAt(rang0))
                                    instanceof G_Polygone) {
      comp0=(G_Element)figure.liste.elementAt(rang0);
      int nb=(int)(mdC  & 127) % ((G_Polygone)comp0).cs;
	  element0=new G_Milieu((G_Polygone)comp0,nb);
    } else {
      comp0=(G_Element)figure.liste.elementAt(rang0);
	  element0=new G_Milieu((G_Segment)comp0);
    }
    return element0;
  }
  
  /**
   * Builds a line, segment, vector or half-line through two points, or a line or half-line with a
   * direction from one point.
   */
  private  G_Element constructionDroite() {
	int rang;
    G_Element comp0,element0;
    G_Point p;
    int k0;
      	
	// Contruction d'une droite, ou un segment, ou un vecteur
    k0=0;
	rang=((Integer)constit.elementAt(k0++)).intValue();
	p=(G_Point)figure.liste.elementAt(rang);
	if (cn==2) {
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  comp0=(G_Element)figure.liste.elementAt(rang);
	  // Any type name other than "Line", "Seg" or "Vec" gives a half-line.
	  if (typelem.equals("Line"))
	    element0=new G_Droite(p,(G_Point)comp0);
	  else if  (typelem.equals("Seg"))
	    element0=new G_Segment(p,(G_Point)comp0);
	  else if (typelem.equals("Vec"))
	    element0=new G_Vecteur(p,(G_Point)comp0);
  	  else
	    element0=new G_DemiDroite(p,(G_Point)comp0);
	} else {
	  G_DroiteAvecDirection d=null;
	  G_DemiDroiteAvecDirection dd=null;
	  // In macro mode other than "Val" the direction is random: (100p, 100) for a line, (p, 1) for
	  // a half-line.
	  if  ((figure.macro!=null)&&(!figure.motdeb.equals("Val"))) {
		double pp=0;
   		for (int k=0;k<10;k++) pp=Math.random();
	    if (typelem.equals("Line")) {
	      d=new G_DroiteAvecDirection(p,100*pp,100);
	    } else {
	      dd=new G_DemiDroiteAvecDirection(p,pp,1);
	    }	
	  } else {  
	    mot=(String)constit.elementAt(k0++);
        double d1=figure.convcoord(mot,0);
	    mot=(String)constit.elementAt(k0++);
        // Direction read from two coordinate strings without window offset, y negated for the
        // screen.
        double d2=-figure.convcoord(mot,0);
	    if (typelem.equals("Line"))
	      d=new G_DroiteAvecDirection(p,d1,d2);
	    else	
	      dd=new G_DemiDroiteAvecDirection(p,d1,d2);
	  }
      // With a single point, any type other than "Line" becomes a half-line with a direction.
      if (typelem.equals("Line"))
	     element0=d;
      else
	     element0=dd;
    }
    return element0;
  }
  
  private  G_Element constructionBissectrice() {

    int k0;
	int i,rang;
	G_Point[] p=new G_Point[3];
	G_Bissectrice element0;
	
	// Contruction d'une bissectrice
	
    k0=0;

	for (i=0;i<3;i++) {
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  p[i]=(G_Point)figure.liste.elementAt(rang);
	}
    // The second point read is passed first, followed by the first and third.
    element0=new G_Bissectrice(p[1],p[0],p[2]);
	return element0;
  }
  
  /**
   * Builds a perpendicular bisector of two points, of a segment, or of a polygon side chosen from
   * mdC.
   */
  private  G_Element constructionMediatrice() {
    G_Point p1,p2; 
	G_Element element0;
    int k0;
	int nb,rang;
	
	// Contruction d'une mediatrice
    k0=0;
	rang=((Integer)constit.elementAt(k0++)).intValue();
	if (cn==1) {
	  if (((G_Element)figure.liste.elementAt(rang)) instanceof G_Polygone) {
	    G_Polygone poly1=(G_Polygone)figure.liste.elementAt(rang);
	    // Side example: mdC 260 becomes 5, and with 4 sides (5 & 127) % 4 = 1.
	    if (mdC>255) mdC=mdC-255;
	    nb=((int)(mdC%255))&127;
	    nb=nb % poly1.cs;
	    element0=new G_Mediatrice(poly1,nb);
	  } else {
	    element0=new G_Mediatrice((G_Segment)figure.liste.elementAt(rang));
	  }
	} else {
	  p1=(G_Point)figure.liste.elementAt(rang);
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  p2=(G_Point)figure.liste.elementAt(rang);
	  element0=new G_Mediatrice(p1,p2);
	}  
	return element0;
  }
  
  /**
   * Builds a perpendicular through a point to a line, to an axis of a G_Axes, or to a polygon side
   * chosen from mdC.
   */
  private  G_Element constructionPerpendiculaire() {
    G_Point p1; 
	G_Element element0;
    int k0;
	int nb,rang,nb1;
	
	// Contruction d'une perpendiculaire
    k0=0;
	rang=((Integer)constit.elementAt(k0++)).intValue();
	p1=(G_Point)figure.liste.elementAt(rang);
	rang=((Integer)constit.elementAt(k0++)).intValue();
	if (((G_Element)figure.liste.elementAt(rang)) instanceof G_Polygone) {
	  if (mdC>255) 
	    mdC=mdC-255;
	  G_Polygone poly1=(G_Polygone)figure.liste.elementAt(rang);
	  // If bit 0x80 of mdC % 255 is set, side -1 is passed: 131 gives -1, while 5 with 4 sides
	  // gives 1.
	  nb1=((int)(mdC%255))&0x80;
	  if (nb1!=0) {
		nb=-1;
	  } else {
	    nb=((int)(mdC%255))&127;
	    nb=nb % poly1.cs;
      }
	  element0=new G_Perpendiculaire(p1,poly1,nb);
	} else if (((G_Element)figure.liste.elementAt(rang)) instanceof G_Axes) {
	  G_Axes axeAxes=(G_Axes)figure.liste.elementAt(rang);
	  element0=new G_Perpendiculaire(p1,axeAxes,(int)(mdC % 255-1));
	} else {
      element0=(G_Element)figure.liste.elementAt(rang);
	  element0=new G_Perpendiculaire(p1,(G_Droite)element0);
    }
	return element0;
  }
  
  /**
   * Builds a parallel through a point with the same mdC decoding as constructionPerpendiculaire.
   */
  private  G_Element constructionParallele() {
    G_Point p1; 
	G_Element element0;
    int k0;
	int nb,rang,nb1;
	
	// Contruction d'une parallele
    k0=0;
	rang=((Integer)constit.elementAt(k0++)).intValue();
	p1=(G_Point)figure.liste.elementAt(rang);
	rang=((Integer)constit.elementAt(k0++)).intValue();
	if (((G_Element)figure.liste.elementAt(rang)) instanceof G_Polygone) {
      if (mdC>255) 
	    mdC=mdC-255;
	  G_Polygone poly1=(G_Polygone)figure.liste.elementAt(rang);
	  nb1=((int)(mdC%255))&0x80;
	  if (nb1!=0) {
		nb=-1;
	  } else {
	    nb=((int)(mdC%255))&127;
	    nb=nb % poly1.cs;
      }
	  element0=new G_Parallele(p1,poly1,nb);
	} else if (((G_Element)figure.liste.elementAt(rang)) instanceof G_Axes) {
	  G_Axes axeAxes=(G_Axes)figure.liste.elementAt(rang);
	  element0=new G_Parallele(p1,axeAxes,(int)(mdC % 255-1));
	} else {
      element0=(G_Element)figure.liste.elementAt(rang);
	  element0=new G_Parallele(p1,(G_Droite)element0);
    }
	return element0;
	
  }
  
  /**
   * Builds a triangle from three point constituents in order.
   */
  private  G_Element constructionTriangle() {
	int k0,i;
	int rang;
	G_Element element0;
	G_Triangle element1;
	G_Point[] points=new G_Point[3];
	
	// Contruction d'un triangle
	k0=0;
	for (i=0;i<3;i++) {
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  element0=(G_Element)figure.liste.elementAt(rang);
	  points[i]=(G_Point)element0;
	}  
 	element1=new G_Triangle(points);
	return element1;	
  }
  
  /**
   * Builds a polygon whose vertices are the cn point constituents in order.
   */
  private  G_Element constructionPolygone() {
	int k0,i;
	int rang;
	G_Element element0;
	G_Polygone element1;
	G_Point[] points=new G_Point[cn];
	
	// Contruction d'un polygone
	k0=0;
	for (i=0;i<cn;i++) {
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  element0=(G_Element)figure.liste.elementAt(rang);
	  points[i]=(G_Point)element0;
	}  
 	element1=new G_Polygone(points);
	return element1;	
  }
  
  /**
   * Builds a regular polygon from its cn vertices and a centre point.
   */
  private  G_Element constructionPolReg() {
	int k0,i;
	int rang;
	G_Element element0;
	G_PolReg element1;
	G_Point centre=null;
	G_Point[] points=new G_Point[cn];
	double x,y;
	
	// Contruction d'un polygone regulier
	k0=0;
	for (i=0;i<cn;i++) {
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  // The centre is the centre field of the second vertex when that field is set.
	  if ((i==1)&&(((G_Point)figure.liste.elementAt(rang)).centre!=null)) {
	    centre=((G_Point)figure.liste.elementAt(rang)).centre; 
      }	
	  points[i]=(G_Point)figure.liste.elementAt(rang);
	}  
	// Otherwise the vertex average is computed and the first point of the figure within 1e-6 of it
	// becomes the centre; if none matches, the centre stays null.
	if (centre==null) {
      // A partir des sommets on le determine
      x=0;y=0;
	  for (i=0;i<cn;i++) {
	    x+=points[i].x;
		y+=points[i].y;
	  }  
	  x/=cn; y/=cn;
	  for (i=0;i<figure.liste.size();i++) {
        element0=(G_Element)figure.liste.elementAt(i);
        if ((element0 instanceof G_Point)&&(Math.abs(x-((G_Point)element0).x)<0.000001)&&
                                   (Math.abs(y-((G_Point)element0).y)<0.000001)) {
          centre=(G_Point)element0;
          break;
        }
      }
	} 	
 	element1=new G_PolReg(points,centre);
 	return element1;	
  }
  
  /**
   * Builds a circle from a centre and a radius string, or from a centre and a point on the circle.
   */
  private  G_Element constructionCercle() {
	int k0;
	int rang;
	G_Element element0;
	G_Element element1;
	
	// Contruction d'un cercle
	k0=0;
	rang=((Integer)constit.elementAt(k0++)).intValue();
	if (cn==1) {
	  // In macro mode other than "Val" the radius is random, 100 times a draw in [0, 1), and the
	  // circle is returned at once.
	  if  ((figure.macro!=null)&&(!figure.motdeb.equals("Val"))) {
		double pp=0;
   		for (int k=0;k<10;k++) pp=Math.random();
	    return new G_Cercle((G_Point)figure.liste.elementAt(rang),100*pp);
	  }  
	  mot=(String)constit.elementAt(k0++);
      double rayon=figure.convcoord(mot,0);
	  element1=new G_Cercle((G_Point)figure.liste.elementAt(rang),rayon);
	} else {
      G_Point point=(G_Point)figure.liste.elementAt(rang);
	  rang=((Integer)constit.elementAt(k0++)).intValue();
	  element0=(G_Element)figure.liste.elementAt(rang);
	  element1=new G_CercleAvecPoint(point,(G_Point)element0);
      // A circle through a constrained point cannot be dragged.
      if (((G_Point)element0).contrainte) 
        element1.deplacable=false;	  
 	}
	return element1;	
  }
  
  /**
   * Builds an arc from three point constituents, passed in the order read.
   */
  private  G_Element constructionArc() {
	int k0;
	int rang;
	G_Point centre,point1,point2;
    G_Arc arc;
	
	// Contruction d'un arc
	k0=0;
	
    rang=((Integer)constit.elementAt(k0++)).intValue();
	centre=(G_Point)figure.liste.elementAt(rang);
    
	rang=((Integer)constit.elementAt(k0++)).intValue();
	point1=(G_Point)figure.liste.elementAt(rang);
    
	rang=((Integer)constit.elementAt(k0++)).intValue();
	point2=(G_Point)figure.liste.elementAt(rang);
	 
	arc=new G_Arc(centre,point1,point2);
	return arc;
  }
  
  /**
   * Builds the translation of a point by a vector constituent, which is cast to G_Segment.
   */
  private  G_Element constructionTranslation() {
	int k0;
	int rang;
	G_Point p0;
	G_Segment vec;
	
	// Contruction d'une translation
	k0=0;
  	rang=((Integer)constit.elementAt(k0++)).intValue();
	p0=(G_Point)figure.liste.elementAt(rang);
	rang=((Integer)constit.elementAt(k0++)).intValue();
	vec=(G_Segment)figure.liste.elementAt(rang);
	
	return new G_Translation(p0,vec);
  }
  
 /**
  * Builds the locus of a point as a second object varies; mdC carries two flags and vn the sample
  * count.
  */
 private  G_Element constructionLieu() {
	int k0;
	int rang;
	G_Element comp;
	G_Point p0;
	G_Lieu lieu;
	boolean deplace,variable;
	
	// Construction du lieu d'un point
	k0=0;
  	rang=((Integer)constit.elementAt(k0++)).intValue();
	p0=(G_Point)figure.liste.elementAt(rang);
	rang=((Integer)constit.elementAt(k0++)).intValue();
	comp=(G_Element)figure.liste.elementAt(rang);
	
	// Flags example: mdC 49152 gives 49152 >> 15 = 1, so deplace is true, and (49152 >> 14) % 2 =
	// 1, so variable is true.
	deplace=((mdC >> 15)==1);
	variable=(((mdC >> 14) % 2)==1);
	// For circles and lines half of vn is passed as the sample count.
	if ((comp instanceof G_Cercle)||(comp instanceof G_Droite))
      lieu=new G_Lieu(p0,comp,vn/2,deplace,variable,figure);
	else   
      lieu=new G_Lieu(p0,comp,vn,deplace,variable,figure);
      
	return lieu;
  }

  /**
   * Builds a conic through five point constituents, passed in the order read.
   */
  private  G_Element constructionConique() {
	int k0;
	G_Point p1,p2,p3,p4,p5;
    G_Conique conique;
	
	// Construction d'une conique
	k0=0;	
  	int erg=((Integer)constit.elementAt(k0++)).intValue();
	p1=(G_Point)figure.liste.elementAt(erg);
	erg=((Integer)constit.elementAt(k0++)).intValue();
	p2=(G_Point)figure.liste.elementAt(erg);
	erg=((Integer)constit.elementAt(k0++)).intValue();
	p3=(G_Point)figure.liste.elementAt(erg);
	erg=((Integer)constit.elementAt(k0++)).intValue();
	p4=(G_Point)figure.liste.elementAt(erg);
	erg=((Integer)constit.elementAt(k0++)).intValue();
	p5=(G_Point)figure.liste.elementAt(erg);
	
	conique=new G_Conique(p1,p2,p3,p4,p5);
	
	return conique;
  }

  /**
   * Builds a grid on the axes given as its single constituent.
   */
  private  G_Element constructionGrille() {
	int k0;
	G_Axes axes;
    G_Grille grille;
	
	// Contruction d'un grille
	k0=0;
	int erg=((Integer)constit.elementAt(k0++)).intValue();
	axes=(G_Axes)figure.liste.elementAt(erg);
    grille=new G_Grille(axes);

	return grille;
  }

  /**
   * Builds a property check over two or three constituents with two text boxes, whose fields come
   * from the next six file lines, three for each text: fields, text and style.
   */
  private  G_Element constructionPropriete(int numPropriete) {
	G_Element el1,el2,el3;
	G_Texte[] textes=new G_Texte[2];
	int k0,erg=0,pt;
	Vector v;
	double xx,yy;
	int labelW,labelH;
	G_Propriete propriete;
    	
	// Construction des proprietes
	
	k0=0;	
	int erg1=((Integer)constit.elementAt(k0++)).intValue();
	int erg2=((Integer)constit.elementAt(k0++)).intValue();
	// Codes 3 and 4 read a third point rank.
	if ((numPropriete==4)||(numPropriete==3)) {
	  erg=((Integer)constit.elementAt(k0++)).intValue();
	}	
	  
	// Lecture des textes associes
	for (pt=0;pt<2;pt++) {
	  // Each text box line is split on space, colon and comma; fields from index 2 on are x, y,
	  // background colour (skipped), width and height.
	  v=new Vector();
	  ligne=figure.lireLigne();
  	  st=new StringTokenizer(ligne," :,");
	  while (st.hasMoreTokens()) {
     		mot=st.nextToken();
		    v.addElement(mot);	
 	  }	
	  k0=2;
      mot=(String)v.elementAt(k0++);
  	  xx=(figure.convcoord(mot,figure.wcx)+(figure.dim.width-1)/2);
	  mot=(String)v.elementAt(k0++);
  	  yy=(-figure.convcoord(mot,figure.wcy)+(figure.dim.height-1)/2);
  
      k0++;				// couleur fond 
	  mot=(String)v.elementAt(k0++);
	  labelW=(int)Math.round(figure.convcoord(mot,0));
	  if ((figure.cabrimac)&&(figure.OS.indexOf("Mac")>-1)) ;
	  else labelW=(int)(labelW*marge);
	  mot=(String)v.elementAt(k0++);
      labelH=-(int)Math.round(figure.convcoord(mot,0));
      ligne=figure.lireLigne();
      ligne=ligne.substring(1);
	  label=lireTexte();
	  ligne=figure.lireLigne();
	  lectureStyle(ligne);
	    
	  textes[pt]=new G_Texte(label,styles,xx,yy,labelH,labelW);
	  textes[pt].constituants=null;
	  textes[pt].attache=false;
	  textes[pt].type="text";
	  textes[pt].couleurcadre=couleur;
	  textes[pt].figure=figure;
	}

	// Codes 0 and 1 compare lines, axes or polygon sides, code 2 takes a point and an element,
	// codes 3 and 4 take three points.
	if ((numPropriete!=4)&&(numPropriete!=3)) {
	  if (numPropriete==2) {
        el1=(G_Element)figure.liste.elementAt(erg1);
        el2=(G_Element)figure.liste.elementAt(erg2);
	    propriete=new G_Propriete(numPropriete,textes,(G_Point)el1,el2);
	  } else {
        el1=(G_Element)figure.liste.elementAt(erg1);
        el2=(G_Element)figure.liste.elementAt(erg2);
	    if ((el1 instanceof G_Axes)&&(el2 instanceof G_Axes)) {	
	      // Axis indices come from mdC % 3 - 1 for the first object and (mdC >> 8) % 3 - 1 for the
	      // second.
	      int p1=((int)mdC) % 3 -1;
	      int p2=(int)(mdC >> 8) % 3 -1;
	      propriete=new G_Propriete(numPropriete,textes,((G_Axes)el1).axe[p1], 
	                                                    ((G_Axes)el2).axe[p2]);
	    } else
	    if  ((!(el1 instanceof G_Axes))&&
	         (!(el2 instanceof G_Axes)))  {
	      // Polygon sides use the low seven bits of mdC for the first object and bits 8 to 14 for
	      // the second, each modulo its side count.
	      if ((el1 instanceof G_Polygone)&&(el2 instanceof G_Polygone)) {
	        int p1=(((int)mdC) & 127) % ((G_Polygone)el1).cs;
	    	int p2=((((int)mdC) >> 8) & 127) % ((G_Polygone)el2).cs;
	        propriete=new G_Propriete(numPropriete,textes,(G_Polygone)el1,p1,((G_Polygone)el2),p2);
	      } else if ((el1 instanceof G_Polygone)||(el2 instanceof G_Polygone)) {
	        if (el1 instanceof G_Polygone) {
		      int p2=(((int)mdC) & 127) % ((G_Polygone)el1).cs;
	          propriete=new G_Propriete(numPropriete,textes,(G_Polygone)el1,p2,(G_Droite)el2);
	    	} else { 
	    	  int p2=((((int)mdC) >> 8) & 127) % ((G_Polygone)el2).cs;
	    	  propriete=new G_Propriete(numPropriete,textes,(G_Polygone)el2,p2,(G_Droite)el1);
	    	}	
	      } else
	        propriete=new G_Propriete(numPropriete,textes,(G_Droite)el1,(G_Droite)el2);
		} else { 
	   	  if (el1 instanceof G_Axes) {
	   	  	int p1=((int)mdC) % 3 -1;
		    
		  	if (el2 instanceof G_Polygone) {
		   	  int p2=((((int)mdC) >> 8) & 127) % ((G_Polygone)el2).cs;
		   	  propriete=new G_Propriete(numPropriete,textes,(G_Polygone)el2,p2,((G_Axes)el1).axe[p1]);
	   	    } else {
	  	  	  propriete=new G_Propriete(numPropriete,textes,(G_Droite)el2,((G_Axes)el1).axe[p1]);
   	        }
		  } else {
	  	    int p1=(int)(mdC >> 8) % 3 -1;
	  	    
		  	if (el1 instanceof G_Polygone) {
		   	  int p2=(((int)mdC) & 127) % ((G_Polygone)el1).cs;
		   	  propriete=new G_Propriete(numPropriete,textes,(G_Polygone)el1,p2,((G_Axes)el2).axe[p1]);
	   	    } else {
	  	  	  propriete=new G_Propriete(numPropriete,textes,(G_Droite)el1,((G_Axes)el2).axe[p1]);
   	        }
  	      }		  
        } 
	  } 
	} else {
      el1=(G_Element)figure.liste.elementAt(erg1);
      el2=(G_Element)figure.liste.elementAt(erg2);
      el3=(G_Element)figure.liste.elementAt(erg);
	  propriete=new G_Propriete(numPropriete,textes,(G_Point)el1,(G_Point)el2,(G_Point)el3);
	}
	
	return propriete;
  }  
	
  
  /**
   * Builds a table from constituent texts, a position and size in constit, and rows read from the
   * following file lines up to the style line.
   */
  private  G_Element constructionTable() {
    int rang;
	G_Element comp;
	Vector labels;
	G_Table table;
	double xx,yy,x0,y0;
	int k,k0;
	int largeur,hauteur;
  
	// Construction d'un table
	k0=0;	
	labels=new Vector();
	if (cn>0) {
  	  for (k=0;k<cn;k++) {
	    rang = ((Integer)constit.elementAt(k0++)).intValue();
  	    comp=(G_Element)figure.liste.elementAt(rang);
		// Only plain texts (nombre 0) give a column label: their text up to the first value slot.
		if ((comp instanceof G_Texte)&&(((G_Texte)comp).nombre==0)) {
		  String ch=((G_Texte)comp).label;
		  labels.addElement(ch.substring(0,ch.indexOf("\u00a3")));
		}
  	  }
	}  

    mot=(String)constit.elementAt(k0++);
  	xx=(figure.convcoord(mot,figure.wcx));
	mot=(String)constit.elementAt(k0++);
  	yy=(-figure.convcoord(mot,figure.wcy));
	x0=xx+(figure.dim.width-1)/2; 
	y0=yy+(figure.dim.height-1)/2;
    // Skips one field between the position and the width.
    k0++;			
    mot=(String)constit.elementAt(k0++);
	largeur=(int)Math.round(figure.convcoord(mot,0));
	if ((figure.cabrimac)&&(figure.OS.indexOf("Mac")>-1)) ;
	else largeur=(int)(largeur*marge);
	mot=(String)constit.elementAt(k0++);
 	hauteur=-(int)Math.round(figure.convcoord(mot,0));
    ligne=figure.lireLigne();
	label="";
	// Rows are read until an empty line or one starting with 'p'; each becomes tab-separated with
	// a newline, so "1 2  3" gives "1\t2\t3\n".
	while ((ligne.length()>0)&&(ligne.charAt(0)!='p')) {
 	  st=new StringTokenizer(ligne," \t");   
      while (st.hasMoreTokens()) {
	    mot=st.nextToken();
        label=label+mot+"\t";
	  }
      label=label.substring(0,label.length()-1)+"\n";
      ligne=figure.lireLigne();
    }  
	// An empty line ends the rows, so the style line is the one after it.
	if (ligne.length()==0) ligne=figure.lireLigne();    
	// The newline after the last row is removed.
	if (!label.equals("")) label=label.substring(0,label.length()-1);
	lectureStyle(ligne);
	// One more line is consumed after the style line.
	ligne=figure.lireLigne();

	table=new G_Table(labels,label,styles,x0,y0,hauteur,largeur);
	return table;
  }

}
