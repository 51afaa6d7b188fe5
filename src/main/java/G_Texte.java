import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Texte de la figure : etiquette d'un element nomme, texte libre (ou ses valeurs s'inserent a la
 * place des £), nombre affiche, valeur mesuree ou calculee.
 */
class G_Texte extends G_Element {
  /** point d'ancrage d'une etiquette, fixe par son element avant le trace */
  int x,y;
  /** coin haut gauche du cadre (decalage depuis l'ancrage pour une etiquette) */
  double posx,posy;
  /** position d'une etiquette relative a son element (voir posEtiq) */
  double ro,teta;
  /** taille du cadre en pixels */
  int haut,larg;
  /** texte affiche ; un £ marque la place d'une valeur */
  String label="";
  /** styles (G_Style) des morceaux du texte */
  Vector styles;
  /** element dont c'est l'etiquette, ou texte qui affiche cette valeur */
  G_Element element=null;
  /** elements dont depend la valeur ou dont le texte montre les valeurs ; formule postfixe */
  Vector constituants=null;
  /** 0 texte, 1 nombre affiche, 2 valeur, 3 formule */
  int nombre=0;
  /** type de valeur du fichier (Num, Lgth, Area, Slo, AngVal, Eq/Co, Formula) */
  String typval="";
  /**
   * Read only by equation, which uses it to choose which coordinate or coefficient to return.
   */
  long mdC;
  /** valeur en unites de base (cm, cm2, radians) */
  double valeur;
  String unite="";
  /** nombre de decimales affichees */
  int nbd=2;
  Locale locale=Locale.getDefault();
  /** le texte suit son point d'attache quand celui-ci bouge */
  boolean attache=false;
  /** couleur du cadre */
  Color couleurcadre=null;
  /** vrai si la valeur est montree dans un texte */
  boolean danstexte=false;

  /** decalage du texte attache par rapport a son point d'attache */
  private double decx,decy;
  private boolean decale=false;

  /** etiquette de l'element elem */
  public G_Texte(G_Element elem,String label,Vector styles,double posx,double posy,int haut,int larg) {
    this(label,styles,posx,posy,haut,larg);
    element=elem;
    type="label";
  }

  /** texte libre ou nombre affiche dans un cadre en (x,y) */
  public G_Texte(String label,Vector styles,double x,double y,int haut,int larg) {
    this.label=label;
    this.styles=styles;
    posx=x;
    posy=y;
    this.haut=haut;
    this.larg=larg;
    type="text";
  }

  /** valeur de type typval calculee a partir des constituants */
  public G_Texte(String typval,Vector constituants,long mdC,Vector styles,double x,double y) {
    this.typval=typval;
    this.constituants=constituants;
    this.mdC=mdC;
    this.styles=styles;
    posx=x;
    posy=y;
    type="number";
  }

  /** fixe ro et teta pour que les mises a jour de elem redonnent le decalage (px,py) */
  void posEtiq(double px,double py,G_Element elem) {
    if (elem instanceof G_Cercle) {
      teta=Math.atan2(py,px);
      // ro is the distance beyond the radius, so the label keeps its gap when the circle grows.
      ro=Math.sqrt(px*px+py*py)-((G_Cercle)elem).rayon;
    } else if (elem instanceof G_Droite) {
      // ro le long de la droite, teta en travers (inverse de G_Droite.miseAJour)
      G_Point a=((G_Droite)elem).a, b=((G_Droite)elem).b;
      // The angle of the line from horizontal, taken with a point 1000 pixels to the right of a.
      double angle=a.angle(a.x+1000,a.y,b.x,b.y);
      // Rotates the offset into the line frame. This is the inverse of posx=ro*cos+teta*sin,
      // posy=ro*sin-teta*cos.
      ro=px*Math.cos(angle)+py*Math.sin(angle);
      teta=px*Math.sin(angle)-py*Math.cos(angle);
    }
  }

  /** vrai si (i,j) est pres du point d'attache */
  boolean presAttache(int i,int j) {
    double[] p=pointAttache();
    // The grab test uses the global CabriJava.tolerance, not the dist passed to presElement.
    return (p!=null)&&(Math.sqrt((i-p[0])*(i-p[0])+(j-p[1])*(j-p[1]))<CabriJava.tolerance);
  }

  /** point d'attache : celui du premier constituant */
  private double[] pointAttache() {
    if ((constituants==null)||(constituants.size()==0)) return null;
    Object o=constituants.elementAt(0);
    if (o instanceof G_Point) return new double[] {((G_Point)o).x,((G_Point)o).y};
    if (o instanceof G_Droite) {
      G_Droite d=(G_Droite)o;
      // A line is held by the midpoint of a and b.
      return new double[] {(d.a.x+d.b.x)/2,(d.a.y+d.b.y)/2};
    }
    if (o instanceof G_Cercle) return new double[] {((G_Cercle)o).centre.x,((G_Cercle)o).centre.y};
    if (o instanceof G_Polygone) return new double[] {((G_Polygone)o).point[0].x,((G_Polygone)o).point[0].y};
    if (o instanceof G_Texte) return new double[] {((G_Texte)o).posx,((G_Texte)o).posy};
    return null;
  }

  /** trace le texte par morceaux de style, ligne par ligne */
  public void traceElement(Graphics g, boolean avectexte) {
    // A value shown inside another text is not drawn on its own.
    if ((!utilisable)||((nombre==2)&&danstexte)) return;
    // For a label, x and y are the anchor set by its element; for other texts they stay 0, so posx
    // and posy are absolute.
    int px=(int)Math.round(x+posx), py=(int)Math.round(y+posy);
    if (rempli) {
      g.setColor(couleurRempli);
      rempliRect(px,py,larg,haut,g);
      g.setColor(couleurcadre);
      traceRect(px,py,larg,haut,g);
    }
    g.setColor(couleurElem);
    int nbs=(styles==null) ? 0 : styles.size();
    int xc=px, yc=py, deb=0, nv=0;
    for (int k=0;k<Math.max(nbs,1);k++) {
      // un style va jusqu'a son indexlabel, le dernier (ou un index hors texte) jusqu'au bout
      int fin=label.length();
      if (nbs>0) {
	G_Style s=(G_Style)styles.elementAt(k);
	g.setFont(new Font(s.fontlabel,s.facelabel & 3,s.sizefontlabel));
	g.setColor(s.colorlabel);
	// Only a non-last style whose index lies past deb narrows the run. Example: with "abcdef" and
	// a first index of 3, the styles draw "abc" then "def".
	if ((k<nbs-1)&&(s.indexlabel>deb)) fin=Math.min(s.indexlabel,fin);
      }
      FontMetrics fm=g.getFontMetrics();
      for (int i=deb;i<fin;i++) {
	char c=label.charAt(i);
	// A newline returns to the left edge and drops by the height of the current style's font.
	if (c=='\n') {
	  xc=px;
	  yc+=fm.getHeight();
	} else {
	  String ch=String.valueOf(c);
	  // chaque £ d'un texte montre la valeur du constituant suivant
	  if ((c=='\u00a3')&&(nombre==0)&&(constituants!=null)) {
	    ch="";
	    if ((nv<constituants.size())&&(constituants.elementAt(nv) instanceof G_Texte))
	      ch=((G_Texte)constituants.elementAt(nv)).label;
	    nv++;
	  }
	  traceChaine(ch,xc,yc+fm.getAscent(),g);
	  // Characters are drawn one by one so a £ can widen into a whole value.
	  xc+=fm.stringWidth(ch);
	}
      }
      deb=fin;
    }
  }

  /** le point (i,j) est-il dans le cadre du texte ? */
  public boolean presElement(int i, int j, double dist) {
    if ((!utilisable)||((nombre==2)&&danstexte)) return false;
    double px=x+posx, py=y+posy;
    return (i>=px-dist)&&(i<=px+larg+dist)&&(j>=py-dist)&&(j<=py+haut+dist);
  }

  /** deplace le texte avec le pointeur ; une etiquette garde ro et teta en accord */
  void translation (int ox, int oy, double nx, double ny) {
    posx=nx-ox;
    posy=ny-oy;
    // An attached text recomputes its offset from the new position at the next update.
    decale=false;
    if ((element!=null)&&(element.etiquette==this)) posEtiq(posx,posy,element);
  }

  /** recalcule la valeur, le texte affiche et la place d'un texte attache */
  void miseAJour() {
    // Texts without constituents keep their label and their utilisable flag unchanged.
    if (constituants==null) return;
    utilisable=true;
    for (int k=0;k<constituants.size();k++) {
      Object o=constituants.elementAt(k);
      // Numbers and operators of a formula are not elements and are not checked.
      if ((o instanceof G_Element)&&(!((G_Element)o).utilisable)) utilisable=false;
    }
    if (!utilisable) return;
    if (nombre!=0) {
      if (nombre==3) valeur=evalue();
      else if (constituants.size()>0) valeur=mesure();
      double v=valeur;
      // v is converted to the display unit; an unlisted unit leaves it in base units.
      for (int k=0;k<Item.unites.length;k++)
	if (Item.unites[k].equals(unite)) v=valeur/Item.conversion(1,k);
      NumberFormat nf=NumberFormat.getNumberInstance(locale);
      nf.setMinimumFractionDigits(nbd);
      nf.setMaximumFractionDigits(nbd);
      // Example in an English locale: nbd 2, valeur 3.14159 and unit cm give "3.14 cm".
      label=nf.format(v)+(unite.equals("") ? "" : " "+unite);
    }
    double[] p=pointAttache();
    if (attache && (p!=null)) {
      // The offset is captured once, at the first update after creation or a drag, then kept as
      // the point moves.
      if (!decale) {
	decx=posx-p[0];
	decy=posy-p[1];
	decale=true;
      }
      posx=p[0]+decx;
      posy=p[1]+decy;
    }
  }

  /** mesure selon typval, en cm, cm2 ou radians */
  private double mesure() {
    G_Element e=(G_Element)constituants.elementAt(0);
    // coeff2 is pixels per cm: lengths are divided by c, areas by c*c.
    double c=figure.coeff2;
    if (typval.equals("Num")) {
      // distance d'un point a un point, une droite ou un cercle
      G_Element f=(G_Element)constituants.elementAt(1);
      // Swaps so e is the point whatever order the two constituents came in.
      if (!(e instanceof G_Point)) {
	f=e;
	e=(G_Element)constituants.elementAt(1);
      }
      G_Point p=(G_Point)e;
      if (f instanceof G_Point) return p.distance(((G_Point)f).x,((G_Point)f).y)/c;
      if (f instanceof G_Droite) return ((G_Droite)f).distance(p.x,p.y)/c;
      G_Cercle ce=(G_Cercle)f;
      // The distance to a circle is the gap between the distance to its centre and the radius.
      return Math.abs(p.distance(ce.centre.x,ce.centre.y)-ce.rayon)/c;
    }
    if (typval.equals("Lgth")) {
      if (e instanceof G_Droite) return ((G_Droite)e).a.distance(((G_Droite)e).b.x,((G_Droite)e).b.y)/c;
      if (e instanceof G_Cercle) return 2*Math.PI*((G_Cercle)e).rayon/c;
      if (e instanceof G_Arc) return ((G_Arc)e).rayon*((G_Arc)e).angle/c;
      G_Point[] pt=((G_Polygone)e).point;
      double l=0;
      for (int i=0;i<pt.length;i++) l+=pt[i].distance(pt[(i+1)%pt.length].x,pt[(i+1)%pt.length].y);
      return l/c;
    }
    if (typval.equals("Area")) {
      if (e instanceof G_Cercle) return Math.PI*((G_Cercle)e).rayon*((G_Cercle)e).rayon/(c*c);
      G_Point[] pt=((G_Polygone)e).point;
      double s=0;
      // Shoelace sum over the closed polygon. The absolute value removes the dependence on vertex
      // order.
      for (int i=0;i<pt.length;i++) s+=pt[i].x*pt[(i+1)%pt.length].y-pt[(i+1)%pt.length].x*pt[i].y;
      return Math.abs(s)/2/(c*c);
    }
    if (typval.equals("Slo")) {
      // l'ecran a ses y vers le bas
      G_Droite d=(G_Droite)e;
      return -(d.b.y-d.a.y)/(d.b.x-d.a.x);
    }
    if (typval.equals("AngVal")) {
      if (e instanceof G_MarqueAngle) return ((G_MarqueAngle)e).angle;
      G_Point s=(G_Point)constituants.elementAt(1), q=(G_Point)constituants.elementAt(2);
      // The absolute value keeps the measure from depending on the order of the two sides.
      return Math.abs(s.angle((G_Point)e,q));
    }
    if (typval.equals("Eq/Co")) return equation(e);
    return valeur;
  }

  /**
   * Coordonnee ou coefficient d'equation dans le repere des axes constituants (ou, sans axes, en
   * cm depuis le centre de la fenetre), choisi par mdC : x, y d'un point ; pente, ordonnee a
   * l'origine d'une droite ; centre et rayon d'un cercle.
   */
  private double equation(G_Element e) {
    // The default frame has its origin at the window centre shifted by wcx and wcy, with coeff2
    // pixel units and j pointing up on screen.
    double ox=(figure.dim.width-1)/2-figure.wcx, oy=(figure.dim.height-1)/2+figure.wcy;
    double ix=figure.coeff2, iy=0, jx=0, jy=-figure.coeff2;
    for (int k=0;k<constituants.size();k++)
      if (constituants.elementAt(k) instanceof G_Axes) {
	G_Axes r=(G_Axes)constituants.elementAt(k);
	ox=r.origine.x; oy=r.origine.y;
	ix=r.dx[0]; iy=r.dy[0]; jx=r.dx[1]; jy=r.dy[1];
      }
    // Coordinates come from inverting the 2x2 matrix of unit vectors with this determinant.
    double det=ix*jy-iy*jx;
    double[] v;
    if (e instanceof G_Point) {
      G_Point p=(G_Point)e;
      // Example in the default frame with coeff2 40: a point 80 pixels right of and 40 above the
      // origin gives (2, 1).
      v=new double[] {((p.x-ox)*jy-(p.y-oy)*jx)/det,(ix*(p.y-oy)-iy*(p.x-ox))/det};
    } else if (e instanceof G_Droite) {
      G_Point a=((G_Droite)e).a, b=((G_Droite)e).b;
      double ua=((a.x-ox)*jy-(a.y-oy)*jx)/det, va=(ix*(a.y-oy)-iy*(a.x-ox))/det;
      double ub=((b.x-ox)*jy-(b.y-oy)*jx)/det, vb=(ix*(b.y-oy)-iy*(b.x-ox))/det;
      // Slope and intercept come from the frame coordinates of a and b.
      double m=(vb-va)/(ub-ua);
      v=new double[] {m,va-m*ua};
    } else {
      G_Cercle ce=(G_Cercle)e;
      G_Point p=ce.centre;
      // The radius is expressed in units of the first axis.
      v=new double[] {((p.x-ox)*jy-(p.y-oy)*jx)/det,(ix*(p.y-oy)-iy*(p.x-ox))/det,
		      ce.rayon/Math.sqrt(ix*ix+iy*iy)};
    }
    // mdC is clamped to the last entry: 5 on a point returns y.
    return v[(int)Math.min(mdC,v.length-1)];
  }

  /** evalue la formule postfixe construite par Item.codeFormule */
  private double evalue() {
    // Each token pushes at most one value, so the stack never needs more slots than there are
    // tokens.
    double[] pile=new double[constituants.size()];
    int n=0;
    for (int k=0;k<constituants.size();k++) {
      Object o=constituants.elementAt(k);
      if (o instanceof Double) pile[n++]=((Double)o).doubleValue();
      else if (o instanceof G_Texte) pile[n++]=((G_Texte)o).valeur;
      else {
	// 'D' takes no operand and pushes a random number in [0,1).
	char c=((Character)o).charValue();
	double r;
	if ("+-*/\u00f7^XMY".indexOf(c)>=0) {
	  // b is popped first, so "a b -" gives a-b.
	  double b=pile[--n], a=pile[--n];
	  switch (c) {
	  case '+': r=a+b; break;
	  case '-': r=a-b; break;
	  case '^': r=Math.pow(a,b); break;
	  case 'X': r=Math.min(a,b); break;
	  case 'M': r=Math.max(a,b); break;
	  case 'Y': r=a+Math.random()*(b-a); break;  // random(a,b)
	  case '*': r=a*b; break;
	  // Covers both '/' and the division sign.
	  default : r=a/b;
	  }
	} else if (c=='D') r=Math.random();
	else {
	  double a=pile[--n];
	  switch (c) {
	  case '_': r=-a; break;
	  case 'S': r=Math.sin(a); break;
	  case 'C': r=Math.cos(a); break;
	  case 'T': r=Math.tan(a); break;
	  case 'Q': r=a*a; break;
	  case 'R': r=Math.sqrt(a); break;
	  case 'N': r=Math.log(a); break;
	  case 'L': r=Math.log10(a); break;
	  case 'A': r=Math.abs(a); break;
	  case 'I': r=Math.asin(a); break;
	  case 'O': r=Math.acos(a); break;
	  case 'G': r=Math.atan(a); break;
	  case 'E': r=Math.exp(a); break;
	  case 'F': r=Math.floor(a); break;
	  case 'B': r=Math.ceil(a); break;
	  case 'J': r=Math.round(a); break;
	  case 'H': r=Math.sinh(a); break;
	  case 'K': r=Math.cosh(a); break;
	  case 'P': r=Math.tanh(a); break;
	  // U, V and W are the inverse hyperbolic sine, cosine and tangent.
	  case 'U': r=Math.log(a+Math.sqrt(a*a+1)); break;
	  case 'V': r=Math.log(a+Math.sqrt(a*a-1)); break;
	  case 'W': r=Math.log((1+a)/(1-a))/2; break;
	  case 'Z': r=Math.signum(a); break;
	  // An unknown unary code leaves its operand unchanged.
	  default : r=a;
	  }
	}
	pile[n++]=r;
      }
    }
    // The result is the value left on top of the stack.
    return pile[n-1];
  }
}
